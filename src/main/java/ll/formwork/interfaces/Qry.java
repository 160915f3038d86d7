/*
 * LLAsyTask calls showSuggestMsg before the request and showResult or isSucceed after it, all on
 * the main thread.
 */
package ll.formwork.interfaces;

/**
 * What a screen gives LLAsyTask: the request itself, the progress hint, the parsed answer and
 * the news that no answer came.
 */
public interface Qry {
	void doQuery();

	void showSuggestMsg();

	void showResult(int flag, Object result);

	void isSucceed(boolean succeed);
}
