/*
 * Shows the credit products that BillingManager has loaded in a grid, one holder per product with
 * its credits and price. loadProducts swaps in BillingManager's current list and redraws every
 * row. Each bind attaches a click handler that reads the billing state when the user taps, not
 * when the row was bound. A listener must be set before any row can be tapped, because the handler
 * calls it directly.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import billing.BillingManager;
import billing.PurchaseInfo;
import me.freecall.indiacall.R;

/**
 * Grid of the store's credit products: credits and price per item. A tap tells the listener with
 * the billing state at that moment.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductHolder> {

    public interface ProductClickListener {
        void onProductSelect(int billingState, PurchaseInfo purchase);
    }

    /**
     * Empty until loadProducts runs, so the grid has no rows before then.
     */
    private List<PurchaseInfo> products = new ArrayList<PurchaseInfo>();
    private ProductClickListener listener = null;

    public void setListener(ProductClickListener listener) {
        this.listener = listener;
    }

    /** Takes the products BillingManager has loaded. */
    public void loadProducts() {
        products = BillingManager.getInstance().getProducts();
        // The whole list is replaced, so every row is redrawn rather than only the changed ones.
        notifyDataSetChanged();
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product, parent, false);
        return new ProductHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, int position) {
        final PurchaseInfo product = products.get(position);
        // The credits count is passed as the format argument of the product_credits_format string
        // resource.
        holder.creditsText.setText(holder.itemView.getContext()
                .getString(R.string.product_credits_format, product.credits));
        holder.priceText.setText(product.price);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at tap time. If billing became ready after this row was bound,
                // the listener still sees the current state.
                listener.onProductSelect(BillingManager.getInstance().getState(), product);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    static class ProductHolder extends RecyclerView.ViewHolder {
        final TextView creditsText;
        final TextView priceText;

        ProductHolder(View itemView) {
            super(itemView);
            creditsText = itemView.findViewById(R.id.item_product_credits);
            priceText = itemView.findViewById(R.id.item_product_price);
        }
    }
}
