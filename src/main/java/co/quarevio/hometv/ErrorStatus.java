/*
 * Integer codes from 0 to 14, one for each identification or login outcome, with NO_ERROR as 0.
 * All values are distinct, so callers can compare a status with == against these constants.
 */
package co.quarevio.hometv;

public class ErrorStatus
{
	public final static int NO_ERROR = 0;
	public final static int METHOD_NOT_ALLOWED = 1;
	public final static int WRONG_APP_PUB_ID = 2;
	public final static int MAX_NUMBER_OF_REGISTERED_APPS_FOR_INSTANCE_REACHED = 3;
	public final static int PARSING_FAILED = 4;
	public final static int UUID_UNKOWN = 5;
	public final static int DELIVERY_METHOD_NO_EXIST = 6;
	public final static int USERNAME_PASSWORD_MISSING = 7;
	public final static int NOT_IDENTIFIED = 8;
	public final static int WRONG_CREDENTIALS = 9;
	public final static int USER_SUSPENDED = 10;
	public final static int UUID_MISSING = 11;
	public final static int MAX_NUMBER_OF_REGISTERED_APPS_FOR_SUBSCRIBER_REACHED = 12;
    public final static int USER_NOT_ALLOWED_ON_DEVICE = 13;
    public final static int UUID_WRONG = 14;

}
