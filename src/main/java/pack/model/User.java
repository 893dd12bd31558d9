/*
 * Plain holder for a token and server URL, with no behaviour.
 */
package pack.model;

public class User {

	public String Token;

	public String ServerUrl;

	public User() {}


}
