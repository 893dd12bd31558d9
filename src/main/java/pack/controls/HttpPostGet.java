/*
 * Sends a GET through Networking with GlobalData.Token and gives back the body only when the
 * status is 200.
 */
package pack.controls;

import org.apache.http.HttpStatus;

import pack.helpers.GlobalData;
import pack.services.Networking;

/**
 * Authenticated GET to the fleet services, with the session token.
 */
public class HttpPostGet {

	/**
	 * Returns the body of a 200 answer. Any failure or other status returns the "" literal, which
	 * the callers compare by reference.
	 */
	public static String Get(String url) {
		try {
			Networking networking = new Networking(GlobalData.Token);
			String res = networking.getHttpResponseAsString(url);
			// The status is read after the body, so a non-200 body is fetched and then discarded.
			if (networking.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				return res;
		} catch (Exception e) {
			// Exceptions are only printed; callers learn of the failure only from the returned
			// value.
			e.printStackTrace();
		}
		return "";
	}
}
