package app.net.telemetry;

/**
 * The user's age and gender as the app recorded them.
 */
public class ProfileInfo {
	final int age;
	final String gender;

	public ProfileInfo(int age, String gender) {
		this.age = age;
		this.gender = gender;
	}
}
