package app.ui.switchlogin;

/**
 * Drives a switch-account login with a saved token and reports the outcome to the view.
 */
public interface SwitchLoginPresenter {

    /**
     * login with given parameter, the view receives a LoginResponseData on success or an Error otherwise.
     * @param token the login token of the selected user
     */
    void login(String token);

    /**
     * cancel executed login
     */
    void cancel();
}
