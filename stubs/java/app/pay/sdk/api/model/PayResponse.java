// Stand-in for the pay SDK's pay response: only the members this SDK calls.
package app.pay.sdk.api.model;

public class PayResponse {

    private final int type;
    public int errCode;
    public String errStr;

    public PayResponse(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
