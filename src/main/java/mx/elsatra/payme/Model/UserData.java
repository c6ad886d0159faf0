package mx.elsatra.payme.Model;

/**
 * The user's data as PreferenceApp stores it.
 */
public class UserData {
}
