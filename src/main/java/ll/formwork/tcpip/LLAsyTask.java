/*
 * Runs one HttpQry off the main thread. doInBackground builds the address from Static.getURL plus
 * URL-encoded parameters, reads the whole body of a 200 answer and turns it into a Commonality
 * through parse and the reflective fill. Any other code, exception or malformed JSON becomes null.
 * onPostExecute, back on the main thread, closes the progress and routes the result to the Qry.
 */
package ll.formwork.tcpip;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ll.formwork.hxwy045.HomeActivity;
import ll.formwork.interfaces.Qry;
import ll.formwork.mvc.model.Commonality;
import ll.formwork.util.Static;
import ll.formwork.wight.ShowProgress;

/**
 * Sends one request to the server and hands the parsed answer to the screen. showProgress: the
 * screen's showSuggestMsg() runs first and the progress goes when the answer is in. A request
 * that gets no answer reaches the screen through isSucceed(false) and, with showFailure, also as
 * showResult(FAILED, null), which the screens' branches for other flags take as a failure.
 */
public class LLAsyTask extends AsyncTask<HttpQry, Void, Commonality> {
	/** The flag of a request that got no answer. */
	public static final int FAILED = -1;
	private final Context context;
	private final Qry qry;
	private final boolean showProgress;
	private final boolean showFailure;
	/**
	 * Set from the request in doInBackground and passed to showResult by onPostExecute, so one
	 * task serves exactly one request.
	 */
	private int flag;

	public LLAsyTask(Context context, Qry qry, boolean showProgress, boolean showFailure) {
		this.context = context;
		this.qry = qry;
		this.showProgress = showProgress;
		this.showFailure = showFailure;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			qry.showSuggestMsg();
		}
	}

	@Override
	protected Commonality doInBackground(HttpQry... qries) {
		// Only the first request is used; any further requests given to execute are ignored.
		HttpQry q = qries[0];
		flag = q.flag;
		try {
			StringBuilder url = new StringBuilder(Static.getURL(q.url));
			if (q.params != null) {
				for (Map.Entry<String, Object> e : q.params.entrySet()) {
					// The separator depends on what the address already holds.
					// "circlelist.do?ctype=" with {"page": 2} ends in "?ctype=&page=2", while
					// "peoplenum.do" with {"a": 1} becomes "peoplenum.do?a=1". A null value sends
					// "a=".
					url.append(url.indexOf("?") < 0 ? '?' : '&')
							.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(e.getValue() == null ? "" : URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
				}
			}
			HttpURLConnection con = (HttpURLConnection) new URL(url.toString()).openConnection();
			con.setRequestMethod(q.method);
			// Each wait is capped at ten seconds; a timeout throws and is caught below as null.
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			// Any code other than 200, including other 2xx codes, counts as no answer.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Stops at the end of the stream; with a non-empty buffer, read returns at least one
			// byte or -1.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares; a body that is
			// not a JSON object throws and yields null.
			return parse(flag, new JSONObject(body.toString("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	/** The answer's lists fill the Commonality; REDPOINT and ADDRESS also carry plain values. */
	static Commonality parse(int flag, JSONObject json) throws Exception {
		// The lists are filled first, then the plain values go into static fields. Since this runs
		// in the background before onPostExecute, a screen reads Static.msgNum or HomeActivity's
		// fields already updated when showResult runs.
		Commonality commonality = (Commonality) fill(json, Commonality.class);
		if (flag == Static.REDPOINT) {
			// optInt accepts a number or numeric text and gives 0 for a missing or non-numeric
			// key, so an answer without counts resets them to 0.
			Static.msgNum = json.optInt("msgNum");
			Static.msgTzNum = json.optInt("msgTzNum");
			Static.msgHfNum = json.optInt("msgHfNum");
			Static.moreHfNum = json.optInt("moreHfNum");
		} else if (flag == Static.ADDRESS && "0".equals(commonality.getMsg())) {
			// Taken only when msg is "0"; for any other msg the answer carries floorInfoBean
			// entries instead, and these four fields keep their previous values.
			HomeActivity.strFloor = json.optString("floor");
			HomeActivity.strUnit = json.optString("unit");
			HomeActivity.strHomeNum = json.optString("homeNum");
			HomeActivity.strSlist = json.optString("slist");
		}
		return commonality;
	}

	/** Each key is given to the setter of the same name; arrays become lists of the setter's type. */
	private static Object fill(JSONObject json, Class<?> type) throws Exception {
		// The class needs a public no-argument constructor; the model classes use the default one.
		Object bean = type.newInstance();
		for (Method m : type.getMethods()) {
			// getMethods lists only public methods, inherited ones included, so a setter must be
			// public to be filled.
			if (!m.getName().startsWith("set") || m.getParameterTypes().length != 1) {
				continue;
			}
			String key = null;
			// Every key is scanned for each setter with case ignored; when two keys differ only in
			// case, the last one the iterator yields wins.
			for (java.util.Iterator<String> it = json.keys(); it.hasNext();) {
				String k = it.next();
				if (k.equalsIgnoreCase(m.getName().substring(3))) {
					key = k;
				}
			}
			// An absent key or JSON null leaves the field at its initial value, such as
			// Commonality's empty lists.
			if (key == null || json.isNull(key)) {
				continue;
			}
			Object value = json.get(key);
			Class<?> p = m.getParameterTypes()[0];
			if (value instanceof JSONArray && List.class.isAssignableFrom(p)) {
				// The element class comes from the setter's generic parameter, so List<Push> gives
				// Push. Each element must be a JSON object, or getJSONObject throws and the whole
				// answer becomes null.
				Class<?> item = (Class<?>) ((ParameterizedType) m.getGenericParameterTypes()[0])
						.getActualTypeArguments()[0];
				JSONArray array = (JSONArray) value;
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < array.length(); i++) {
					list.add(fill(array.getJSONObject(i), item));
				}
				m.invoke(bean, list);
			} else if (value instanceof JSONObject) {
				m.invoke(bean, fill((JSONObject) value, p));
			} else if (p == String.class) {
				// Numbers and booleans arrive as text, so 3 gives "3" and true gives "true"; an
				// array under a String setter becomes its JSON text.
				m.invoke(bean, String.valueOf(value));
			} else if (p == int.class) {
				// getInt also accepts numeric text such as "7", and a non-numeric value throws.
				// Setters with other parameter types are never called.
				m.invoke(bean, json.getInt(key));
			}
		}
		return bean;
	}

	@Override
	protected void onPostExecute(Commonality commonality) {
		if (showProgress) {
			// The dialog is dismissed before the screen's callbacks run.
			ShowProgress.getInstance(context, null).dismissProgress(context);
		}
		// isSucceed is called only on failure; a success is signalled by showResult alone.
		if (commonality == null) {
			qry.isSucceed(false);
			if (showFailure) {
				// Sent as FAILED with a null result, so a showResult that casts its result must
				// check the flag first.
				qry.showResult(FAILED, null);
			}
		} else {
			qry.showResult(flag, commonality);
		}
	}
}
