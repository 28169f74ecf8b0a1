package billing;

/**
 * A credit product of the store: its id, the price text the store shows and the credits it buys.
 */
public class PurchaseInfo {
    public String productId;
    public String price;
    public int credits;

    public PurchaseInfo(String productId, String price, int credits) {
        this.productId = productId;
        this.price = price;
        this.credits = credits;
    }
}
