/*
 * Lists the user's past orders in a pull-to-refresh list and shows a receipt dialog for each
 * order. setupViews wires the views and listeners, then loadPastOrders requests page currentPage
 * through Retrofit; on success code 1000 the returned orders go to showOrders, which creates or
 * refreshes the PastOrderAdapter. Each list row shows branch name, opening time, date, total, logo
 * and item lines, with links to a receipt dialog and to RestaurantDetailActivity. The receipt
 * dialog lists each item with its answers and computed line price, then the fees, subtotal and
 * total. A pull to refresh calls resetPaging before reloading page 1.
 */
package com.bratalor.orderingapp.account.help;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.customcomponent.CustomTextView;
import com.bratalor.orderingapp.customcomponent.LoadMoreListView;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.home.restaurant.RestaurantDetailActivity;
import com.bratalor.orderingapp.model.Answers;
import com.bratalor.orderingapp.model.Fees;
import com.bratalor.orderingapp.model.OrderItems;
import com.bratalor.orderingapp.model.OrderListResult;
import com.bratalor.orderingapp.model.PastOrder;
import com.bratalor.orderingapp.model.RestaurantLists;
import com.bratalor.orderingapp.model.TokenErrorResult;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.PrefKeys;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PastOrdersActivity extends BaseActivity {

    private CustomTextView actionBarTitle;
    private ImageView backButton;
    private LoadMoreListView orderList;
    private PastOrderAdapter adapter;
    /**
     * The activity's own copy of the shown orders, created on the first showOrders call; later
     * showOrders calls append to it or replace its contents.
     */
    private ArrayList<PastOrder> orders;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Page sent as the page query value; it starts at 1 and resetPaging sets it back to 1, so the
     * first load and every refresh ask for page 1.
     */
    private int currentPage = 1;
    private int maxPage = -1;
    private int previousPage = -1;
    /**
     * When true, showOrders appends the next result to orders instead of replacing them, then sets
     * this back to false.
     */
    private boolean appendMode = false;
    /**
     * Holds the most recently enqueued orders request.
     */
    private Call<OrderListResult> pendingCall;
    /**
     * Built near the end of setupViews; loadPastOrders uses it for the connection check, hiding
     * progress and error dialogs, so it must exist before the first load.
     */
    protected AppUtils orderHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_past_orders;
    }

    @Override
    protected void setupViews() {

        actionBarTitle = (CustomTextView) findViewById(R.id.tvActionBarTitle);
        actionBarTitle.setText(getString(R.string.past_orders));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_past_order_srl);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this,R.color.color_swipeRefresh_progress));

        orderList = (LoadMoreListView)findViewById(R.id.lmlvPastOrder);
        // While the adapter is empty or unset, the view with android.R.id.empty is shown in place
        // of the list.
        orderList.setEmptyView(findViewById(android.R.id.empty));

        backButton = (ImageView) findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);

        // Row clicks do nothing; the links inside each row carry their own listeners, set in
        // getView.
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });

        orderList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Reaching the list end only stops the list's loading indicator; no further page
                // request is made here.
                orderList.finishLoading();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Order matters: resetPaging first, so page 1 is requested and the next showOrders
                // builds a new adapter, then the spinner is turned on and the load starts.
                resetPaging();
                refreshLayout.setRefreshing(true);
                loadPastOrders(currentPage);
            }
        });

        orderList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Refresh is enabled only when the list is scrolled fully to the top, so a downward
            // swipe further down scrolls the list instead; with no rows laid out it stays
            // disabled.
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                boolean enable = false;
                if (orderList != null && orderList.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = orderList.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = orderList.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                refreshLayout.setEnabled(enable);
            }
        });
        orderHelper = new AppUtils(this);
        // The initial load asks for page 1.
        loadPastOrders(currentPage);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Requests one page of orders; the request is only made when checkConnectionOrPrompt returns
     * false. The callback stops every spinner it may have started, then handles either the error
     * body or the result body.
     */
    void loadPastOrders(int page) {
        boolean isNotConnected = orderHelper.checkConnectionOrPrompt(this);
        if(!isNotConnected){
            // The spinner is shown for the initial load as well, not only for a pull.
            refreshLayout.setRefreshing(true);
            Map<String, String> query = new HashMap<>();
            // The page number goes as a decimal string under PrefKeys.page, e.g. page 2 becomes
            // "2".
            query.put(PrefKeys.page, page + "");
            pendingCall = RetrofitClient.getApiService(this).getOrders(query);
            pendingCall.enqueue(new Callback<OrderListResult>() {
                @Override
                public void onResponse(Call<OrderListResult> call, Response<OrderListResult> response) {
                    // Stops the pull spinner, the list's loading indicator and any helper progress
                    // before looking at the outcome, so none of them stays shown whatever the
                    // response holds.
                    refreshLayout.setRefreshing(false);
                    orderList.finishLoading();
                    orderHelper.hideProgress();
                    // When response.errorBody() is non-null, its content is parsed as a TokenErrorResult.
                    // Code 401 restarts HomeActivity in a cleared task with "isTokenExpired" set
                    // and closes this screen. Other codes, and read failures, show nothing to the
                    // user.
                    if (response.errorBody() != null) {
                        try {
                            String errorResponse = response.errorBody().string();
                            AppLogger.verbose("errorResponse " + errorResponse);
                            // A lenient Gson parses the body; malformed JSON raises
                            // JsonSyntaxException, which the catch below logs.
                            TokenErrorResult errorResult = new com.google.gson.GsonBuilder().setLenient().create().fromJson(errorResponse, TokenErrorResult.class);
                            // An empty body, or one without an error object, has no code to act on
                            if (errorResult == null || errorResult.getError() == null) {
                                return;
                            }
                            AppLogger.verbose("getError " + errorResult.getError().getMessage());
                            if (errorResult.getError().getCode() == 401) {
                                Intent in = new Intent(PastOrdersActivity.this, HomeActivity.class);
                                // NEW_TASK with CLEAR_TASK clears the task HomeActivity starts in,
                                // so back from it does not return here; finish() also closes this
                                // screen.
                                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                in.putExtra("isTokenExpired", true);
                                startActivity(in);
                                finish();
                            }
                        } catch (IOException | JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    } else {
                        OrderListResult orderListResult = response.body();
                        if (response != null) {
                            if (orderListResult != null) {
                                AppLogger.verbose("Response " + response.body().toString());
                                        AppLogger.debug(orderListResult.getSuccess() != null ? orderListResult.getSuccess().getCode() + "" : "no success");
                                // 1000 is the success code. Any other value, or no success object,
                                // shows the server's error message in a dialog.
                                if (orderListResult.getSuccess() != null && orderListResult.getSuccess().getCode() == 1000) {
                                    ArrayList<PastOrder> pastOrder = orderListResult.getPastOrder();
                                    AppLogger.debug(orderListResult.getSuccess().getCode() + "");
                                    // An empty or missing order list leaves the current rows as
                                    // they are.
                                    if (pastOrder != null && pastOrder.size() > 0){
                                        showOrders(pastOrder);
                                    }
                                } else {
                                    String errMsg = orderListResult.getError().getMessage();
                                    orderHelper.showErrorDialog(errMsg);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<OrderListResult> call, Throwable t) {
                    // A transport failure clears the pull spinner and helper progress and only
                    // logs the message.
                    refreshLayout.setRefreshing(false);
                    orderHelper.hideProgress();
                    AppLogger.verbose("onFailure " + t.getMessage());
                }
            });

        } else {
            // No request runs, so the spinner a pull to refresh turned on must stop here
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Three cases. No adapter yet (first load, or after resetPaging): the result becomes the new
     * adapter's list and orders gets a copy. appendMode: the page is added to orders and the
     * adapter is pointed at orders. Otherwise the contents of orders are replaced and the list is
     * redrawn.
     */
    private void showOrders(ArrayList<PastOrder> pastOrders) {
        if (adapter == null) {
            orders = new ArrayList<>();
            orders.addAll(pastOrders);
            adapter = new PastOrderAdapter(PastOrdersActivity.this, pastOrders);
            orderList.setAdapter(adapter);
        }else if(appendMode){
            orders.addAll(pastOrders);
            adapter.setOrders(orders);
            adapter.notifyDataSetChanged();
            appendMode = false;
        }else{
            orders.clear();
            orders.addAll(pastOrders);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Backs the list with the order list it is given; row views are recycled through a ViewHolder
     * stored as each view's tag.
     */
    public class PastOrderAdapter extends BaseAdapter {

        private Context context;
        /**
         * Taken from the enclosing activity when the adapter is built.
         */
        private LayoutInflater inflater = getLayoutInflater();
        private ArrayList<PastOrder> orders;

        public PastOrderAdapter(Context context, ArrayList<PastOrder> pastOrders) {
            this.context = context;
            this.orders = pastOrders;
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup viewGroup) {
            ViewHolder holder;

            // A new row is inflated and its child views looked up once; a recycled row reuses the
            // holder kept in its tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.row_past_order, null);

                holder.viewReceipt = (CustomTextView) view.findViewById(R.id.tvViewReceipt);
                // The link texts get the underline paint flag added to their existing flags.
                holder.viewReceipt.setPaintFlags(holder.viewReceipt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                holder.receiptContainer = (LinearLayout) view.findViewById(R.id.llViewReceipt);

                holder.viewMenu = (CustomTextView) view.findViewById(R.id.tvViewMenu);
                holder.viewMenu.setPaintFlags(holder.viewMenu.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                holder.foodName = (CustomTextView) view.findViewById(R.id.tvFoodName);
                holder.openTime = (CustomTextView) view.findViewById(R.id.tvOpenTime);
                holder.orderDate = (CustomTextView) view.findViewById(R.id.tvOrderDate);
                holder.total = (CustomTextView) view.findViewById(R.id.tvTotal);
                holder.logo = (ImageView) view.findViewById(R.id.ivLogo);
                holder.orderItemContainer = (LinearLayout) view.findViewById(R.id.llOrderItemContainer);


            } else {
                holder = (ViewHolder) view.getTag();
            }

            final PastOrder order = orders.get(position);
            // Setting the tag on every call also covers a newly inflated row, whose holder was not
            // tagged yet.
            view.setTag(holder);

            holder.foodName.setText(order.getBrachName());

            String open = context.getString(R.string.open_at) + " " + order.getOpeningTime();

            holder.openTime.setText(open);
            holder.orderDate.setText(order.getOrderDate());

            // Built as the total label, a space, the order's total, then the price sign with no
            // space between.
            String total = context.getString(R.string.total) + " " + order.getTotal() + getString(R.string.price_sign);

            holder.total.setText(total);

            // The placeholder shows while loading and also replaces a failed load; the + "" turns
            // the image value into a String for load().
            Picasso.with(context)
                    .load(order.getImage() + "")
                    .error(R.drawable.img_placeholder)
                    .placeholder(R.drawable.img_placeholder)
                    .into(holder.logo);

            // The receipt link and its container both open the dialog for this row's order;
            // listeners are set again on each bind, so a recycled row opens the order it now
            // shows.
            holder.viewReceipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReceiptDialog(order);
                }
            });

            holder.receiptContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReceiptDialog(order);
                }
            });

            holder.viewMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the branch id is copied into a new RestaurantLists, which goes to
                    // RestaurantDetailActivity under PrefKeys.restaurant.
                    Intent calledIntent = new Intent(PastOrdersActivity.this, RestaurantDetailActivity.class);
                    RestaurantLists restaurant = new RestaurantLists();
                    restaurant.setRestaurantId(order.getBrachId());
                    calledIntent.putExtra(PrefKeys.restaurant, restaurant);
                    startActivity(calledIntent);
                }
            });
            addOrderItems(order.getOrderItemses(), holder.orderItemContainer);
            return view;
        }

        private void addOrderItems(ArrayList<OrderItems> orderItemses, LinearLayout orderItemContainer) {
            // Clearing first is needed because a recycled row still holds the item rows of the
            // order it showed before; without it the lines would pile up.
            orderItemContainer.removeAllViews();
            // count gives each row a 1-based view id: three items get ids 1, 2 and 3.
            int count = 0;
            for (OrderItems orderItem : orderItemses) {
                count++;
                addOrderItemRow(orderItem, count, orderItemContainer);
            }
        }

        private void addOrderItemRow(OrderItems orderItem, int count, LinearLayout orderItemContainer) {

            // Inflating with the container as parent but attachToRoot false gives the row the
            // container's layout params; addView attaches it below.
            ViewGroup child = (ViewGroup) LayoutInflater.from(PastOrdersActivity.this)
                    .inflate(R.layout.row_order_item, orderItemContainer, false);

            CustomTextView tvQuantity = (CustomTextView) child.findViewById(R.id.tvQuantity);
            CustomTextView tvItemName = (CustomTextView) child.findViewById(R.id.tvItemName);

            child.setTag(orderItem);
            child.setId(count);
            tvQuantity.setText(orderItem.getQuantity());
            tvItemName.setText(orderItem.getItemName());
            orderItemContainer.addView(child);
        }

        public class ViewHolder {
            private CustomTextView viewReceipt;
            private LinearLayout receiptContainer;
            private CustomTextView viewMenu;
            private CustomTextView foodName;
            private CustomTextView openTime;
            private CustomTextView orderDate;
            private CustomTextView total;
            private ImageView logo;
            private LinearLayout orderItemContainer;
        }

        /**
         * Replaces the list the adapter reads; the caller must call notifyDataSetChanged
         * afterwards, as showOrders does.
         */
        public void setOrders(ArrayList<PastOrder> orders) {
            this.orders = orders;
        }
    }

    /**
     * Builds the receipt for one order: item rows with their answers and line prices, fee rows,
     * and the subtotal and total, each followed by the price sign. It is cancelable, and the Close
     * text dismisses it as well.
     */
    private void showReceiptDialog(PastOrder pastOrder) {
        final Dialog dialog = new Dialog(PastOrdersActivity.this, R.style.dialogViewReceipt);
        dialog.setCancelable(true);

        View receiptView = getLayoutInflater().inflate(R.layout.item_view_receipt, null);

        LinearLayout orderItems = (LinearLayout) receiptView.findViewById(R.id.llContainer);
        LinearLayout taxContainer = (LinearLayout) receiptView.findViewById(R.id.llTaxContainer);
        TextView subTotal = (TextView) receiptView.findViewById(R.id.tvSubTotal);
        TextView total = (TextView) receiptView.findViewById(R.id.tvTotal);
        TextView close = (TextView) receiptView.findViewById(R.id.tvClose);

        subTotal.setText(pastOrder.getSub_total() + getString(R.string.price_sign));
        total.setText(pastOrder.getTotal() + getString(R.string.price_sign));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(receiptView);

        // Rows are added after setContentView; this works because the containers belong to
        // receiptView, which is already inflated.
        addOrderItemRows(pastOrder, orderItems);
        addFeeRows(pastOrder, taxContainer);

        dialog.show();

    }

    /**
     * One receipt row per item; inside it, one topping line per answer of every question, in
     * question order then answer order.
     */
    private void addOrderItemRows(PastOrder pastOrder, LinearLayout orderItemContainer) {
        for (OrderItems orderItem : pastOrder.getOrderItemses()) {

            ViewGroup child = (ViewGroup) LayoutInflater.from(PastOrdersActivity.this)
                    .inflate(R.layout.row_recept_order_item, orderItemContainer, false);

            CustomTextView tvQuantity = (CustomTextView) child.findViewById(R.id.tvQuantity);
            CustomTextView tvItemName = (CustomTextView) child.findViewById(R.id.tvItemName);
            CustomTextView tvPrice = (CustomTextView) child.findViewById(R.id.tvPrice);
            LinearLayout toppingContainer = (LinearLayout) child.findViewById(R.id.llToppingsContainer);

            // getQuestions() and each getAnswers() list are read on every pass, so both must be
            // non-null.
            for (int i = 0; i < orderItem.getQuestions().size(); i++) {
                for (int j = 0; j < orderItem.getQuestions().get(i).getAnswers().size(); j++) {
                    ViewGroup answer = (ViewGroup) LayoutInflater.from(PastOrdersActivity.this)
                            .inflate(R.layout.row_recept_order_item_topping, toppingContainer, false);
                    CustomTextView toppings = (CustomTextView) answer.findViewById(R.id.tvToppings);

                    // Example: an answer titled Cheese with price 5 reads "Cheese (5" followed by
                    // the price sign and ")".
                    toppings.setText(orderItem.getQuestions().get(i).getAnswers().get(j).getTitle() +
                            " (" + orderItem.getQuestions().get(i).getAnswers().get(j).getPrice() + getString(R.string.price_sign) + ")"
                    );
                    toppingContainer.addView(answer);
                }
            }

            child.setTag(orderItem);
            tvQuantity.setText(orderItem.getQuantity());
            tvItemName.setText(orderItem.getItemName());
            orderItemContainer.addView(child);

            // The line price is set after the row is attached; it only touches this row's tvPrice.
            setItemPrice(tvPrice, orderItem);

        }
    }

    /**
     * Line price is (item price plus the sum of all answer prices) times quantity. Example: price
     * "10", answers "2" and "3", quantity "2" gives (10 + 5) * 2 = 30. With no priced answers both
     * branches give price * quantity. Every price and the quantity must parse with
     * Integer.parseInt, which throws NumberFormatException on text such as "10.5".
     */
    private void setItemPrice(CustomTextView tvPrice, OrderItems orderItem) {
        int toppingPrice = 0;

        for (int i = 0; i < orderItem.getQuestions().size(); i++) {
            for (Answers answer : orderItem.getQuestions().get(i).getAnswers()) {
                toppingPrice += Integer.parseInt(answer.getPrice());
            }
        }

        if(toppingPrice > 0){
            int price = Integer.parseInt(orderItem.getPrice());
            int quantity = Integer.parseInt(orderItem.getQuantity());
            price += toppingPrice;
            price *= quantity;
            tvPrice.setText(price + getString(R.string.price_sign));

        }else {
            int price = Integer.parseInt(orderItem.getPrice());
            int quantity = Integer.parseInt(orderItem.getQuantity());
            price *= quantity;
            tvPrice.setText(price+getString(R.string.price_sign));

        }
    }


    /**
     * One row per fee of the order, showing its name and its value followed by the price sign,
     * appended to the tax container in list order.
     */
    private void addFeeRows(PastOrder pastOrder, LinearLayout taxContainer) {
        for (Fees fee : pastOrder.getFees()) {
            ViewGroup child = (ViewGroup) LayoutInflater.from(PastOrdersActivity.this)
                    .inflate(R.layout.row_tax, taxContainer, false);

            CustomTextView tvTaxTitle = (CustomTextView) child.findViewById(R.id.tvTaxTitle);
            CustomTextView tvTaxPrice = (CustomTextView) child.findViewById(R.id.tvTaxPrice);

            child.setTag(fee);
            tvTaxTitle.setText(fee.getName());
            tvTaxPrice.setText(fee.getValue() + getString(R.string.price_sign));

            taxContainer.addView(child);
        }

    }
    /**
     * Prepares a refresh: the page goes back to 1 and the adapter is dropped, so the next
     * showOrders creates a new adapter holding only the fresh result.
     */
    private void resetPaging() {
        currentPage = 1;
        previousPage = 0;
        adapter = null;
    }
}
