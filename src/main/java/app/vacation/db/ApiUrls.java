/*
 * Holds the server endpoint addresses as public static strings, one each for login, flights,
 * itinerary, hotels, info, currency, news and FCM create. They are not final, so assigning one
 * changes the address every later request reads.
 */
package app.vacation.db;

public class ApiUrls {
	public static String loginUrl="https://api.travel.example/android/login.php";
	public static String flightUrl="https://api.travel.example/android/flight_1.php";
	public static String itineraryUrl="https://api.travel.example/android/itinerary_2.php";
	public static String hotelUrl="https://api.travel.example/android/hotel_1.php";
	public static String infoUrl="https://api.travel.example/android/info_1.php";
	public static String currencyUrl="https://api.travel.example/android/currency.php";
	public static String newsUrl="https://api.travel.example/android/news.php";
	public static String fcmCreateUrl="https://api.travel.example/android/fcm_create.php";
	
}
