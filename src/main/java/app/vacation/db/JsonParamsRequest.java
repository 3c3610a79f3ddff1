package app.vacation.db;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Request whose response body is parsed into a JSONObject. When method is GET, params go into the
 * URL; otherwise getParams() returns them.
 */
public class JsonParamsRequest extends Request<JSONObject> {

        public Response.Listener<JSONObject> listener;
        public Map<String, String> params;
        public int method;
        public String url;


        public JsonParamsRequest(int method, String url,
                                 Map<String, String> params, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.method=method;
            this.url=url;
            this.params = params;
            this.listener = responseListener;
        }

        // request parameters
        @Override
        public Map<String, String> getParams()
                throws AuthFailureError {
            return params;
        }

                // request url; for GET the parameters are appended as a query string
                @Override
                public String getUrl() {

                	// Builds the query once. For example, url "…/news.php" with {tourcode=AB1}
                	// becomes "…/news.php?tourcode=AB1". Keys and values are appended as given.
                	if (method==Method.GET) {
                	StringBuilder sb = new StringBuilder(url);
                	 int flag =1;
                	 Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
                     while (it.hasNext()) {
                         Map.Entry<String, String> pairs = it.next();

                         if(flag==1){
                        	 sb.append("?"+pairs.getKey()+"="+pairs.getValue());
                        	 flag++;
                         }                      
                         else{
                        	 sb.append("&"+pairs.getKey()+"="+pairs.getValue()); 
                         }
                        

                         // Each pair is removed once appended, so the map is empty afterwards and
                         // getParams() returns it empty. A repeated call appends nothing and returns the
                         // stored url.
                         it.remove();
                     }
                    url=sb.toString();
                	}

                    return url;
                }


        // hands the parsed response to the listener
        @Override
        public void deliverResponse(JSONObject response) {
        		listener.onResponse(response);


        }

        // parses the response body as JSON
        @Override
        public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // The body is always read as UTF-8. Malformed JSON yields an error result rather
                // than a thrown exception.
                try {
                    String jsonString = new String(response.data, "UTF-8");
                    return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));

                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException e) {
                    return Response.error(new ParseError(e));
                }

        }
}
