/*
 * Contract for starting a guest login request and cancelling it.
 */
package app.guestlogin;

public interface GuestLoginPresenter {
    void cancel();
    void login();
}
