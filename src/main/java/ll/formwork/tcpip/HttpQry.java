/*
 * A request description handed to LLAsyTask.execute: method is the HTTP verb, and flag selects the
 * parsing and is passed back to showResult.
 */
package ll.formwork.tcpip;

import java.util.Map;

/** One request: its method, the flag its answer is parsed for, the path and its parameters. */
public class HttpQry {
	public final String method;
	public final int flag;
	public final String url;
	public final Map<String, Object> params;

	public HttpQry(String method, int flag, String url, Map<String, Object> params) {
		this.method = method;
		this.flag = flag;
		this.url = url;
		this.params = params;
	}
}
