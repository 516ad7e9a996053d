package app.phone.login;

/**
 * Phone login presenter
 */
public interface PhoneLoginPresenter {

    /**
     * Send message
     * @param phone phone number
     */
    void sendMsg(String phone);

    /**
     * Login with code
     * @param phone phone number
     * @param code code
     */
    void loginWithCode(String phone, String code);

    /**
     * Login with password
     * @param phone phone number
     * @param pwd password
     */
    void loginWithPwd(String phone, String pwd);

    /**
     * Cancel current operation
     */
    void cancel();
}
