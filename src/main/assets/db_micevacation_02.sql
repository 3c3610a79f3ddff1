-- Schema of the bundled database db_micevacation_02, which every database class copies into the
-- app's databases folder on first use. Rebuild it with:
--   rm -f db_micevacation_02 && sqlite3 db_micevacation_02 < db_micevacation_02.sql
CREATE TABLE appdata (key TEXT PRIMARY KEY, value TEXT DEFAULT '', lastupdate TEXT DEFAULT '');
-- a past time, so that the first sync after a login runs
INSERT INTO appdata (key, value, lastupdate) VALUES ('lastsynctenant', '2000-01-01 00:00:00', '');
CREATE TABLE welcome (fld_name TEXT, fld_customer TEXT, fld_message TEXT DEFAULT '', fld_binary_img TEXT DEFAULT '',
  fld_date TEXT, fld_update TEXT DEFAULT '');
CREATE TABLE flight (fld_id TEXT, fld_title TEXT, fld_desc TEXT DEFAULT '', fld_img1 TEXT DEFAULT '',
  fld_img2 TEXT DEFAULT '', fld_img3 TEXT DEFAULT '', fld_sort TEXT, fld_detail_date TEXT DEFAULT '',
  fld_detail_dest TEXT, fld_detail_flightno TEXT, fld_detail_etd TEXT, fld_detail_etda TEXT,
  fld_detail_duration TEXT, fld_detail_sort TEXT);
CREATE TABLE hotel (fld_id TEXT, fld_title TEXT, fld_desc TEXT DEFAULT '', fld_img1 TEXT DEFAULT '',
  fld_img2 TEXT DEFAULT '', fld_img3 TEXT DEFAULT '', fld_sort TEXT);
CREATE TABLE info (fld_id TEXT, fld_title TEXT DEFAULT '', fld_desc TEXT DEFAULT '', fld_img1 TEXT DEFAULT '',
  fld_img2 TEXT DEFAULT '', fld_img3 TEXT DEFAULT '', fld_sort TEXT);
CREATE TABLE currency (fld_id TEXT, fld_date TEXT, fld_place TEXT, fld_from_curr TEXT, fld_to_curr TEXT,
  fld_from_value TEXT, fld_to_value TEXT);
CREATE TABLE itinerary (_id INTEGER PRIMARY KEY, fld_id TEXT, fld_title TEXT, fld_desc TEXT DEFAULT '',
  fld_sort TEXT, fld_detail_title TEXT, fld_detail_time TEXT DEFAULT '', fld_detail_desc TEXT DEFAULT '',
  fld_detail_image TEXT, fld_detail_sort TEXT, fld_img1 BLOB, fld_img2 BLOB, fld_img3 BLOB);
CREATE TABLE promo (fld_id TEXT, fld_title TEXT, fld_desc TEXT DEFAULT '', fld_img1 TEXT DEFAULT '',
  fld_img2 TEXT DEFAULT '', fld_img3 TEXT DEFAULT '');
