/*
 * Operations a phone-binding view asks for: send code, bind, cancel.
 */
package app.phone.bound;

public interface PhoneBoundPresenter {
    void sendMsg(String phone);

    void bindPhone(String phone, String smsCode);

    void cancel();
}
