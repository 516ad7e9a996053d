// Stand-in for the pay SDK's incoming-request type passed to onReq: this SDK only names it.
package app.pay.sdk.api.model;

public class PayRequest {
}
