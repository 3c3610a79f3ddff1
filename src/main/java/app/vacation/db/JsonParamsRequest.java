package app.vacation.db;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import c.a.a.a_2;
import c.a.a.k;
import c.a.a.m;
import c.a.a.n;
import c.a.a.p;
import c.a.a.w.g;

/**
 * Request whose response body is parsed into a JSONObject. When method is 0, params go into the
 * URL; otherwise o() returns them.
 */
public class JsonParamsRequest extends n<JSONObject> {

        public p.b_2<JSONObject> listener;
        public Map<String, String> params;
        public int method;
        public String url;


        public JsonParamsRequest(int method, String url,
                                 Map<String, String> params, p.b_2<JSONObject> reponseListener, p.a_2 errorListener) {
            super(method, url, errorListener);
            this.method=method;
            this.url=url;
            this.params = params;
            this.listener = reponseListener;
        }

        // request parameters
        @Override
        public Map<String, String> o()
                throws a_2 {
            return params;
        }

                // request url; for GET the parameters are appended as a query string
                @Override
                public String y() {

                	// Builds the query once. For example, url "…/news.php" with {tourcode=AB1}
                	// becomes "…/news.php?tourcode=AB1". Keys and values are appended as given.
                	if (method==0) {
                	StringBuilder sb = new StringBuilder(url);
                	 int flag =1;
                	 Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
                     while (it.hasNext()) {
                         Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();

                         if(flag==1){
                        	 sb.append("?"+pairs.getKey()+"="+pairs.getValue());
                        	 flag++;
                         }                      
                         else{
                        	 sb.append("&"+pairs.getKey()+"="+pairs.getValue()); 
                         }
                        

                         // Each pair is removed once appended, so the map is empty afterwards and
                         // o() returns it empty. A repeated call appends nothing and returns the
                         // stored url.
                         it.remove();
                     }
                    url=sb.toString();
                	}

                    return url;
                }


        // hands the parsed response to the listener
        @Override
        public void e(JSONObject response) {
        		listener.a(response);


        }

        // parses the response body as JSON
        @Override
        public p<JSONObject> F(k response) {
                // The body is always read as UTF-8. Malformed JSON yields an error result rather
                // than a thrown exception.
                try {
                    String jsonString = new String(response.b, "UTF-8");
                    return p.c(new JSONObject(jsonString), g.c(response));

                } catch (UnsupportedEncodingException e) {
                    return p.a(new m(e));
                } catch (JSONException e) {
                    return p.a(new m(e));
                }

        }
}
