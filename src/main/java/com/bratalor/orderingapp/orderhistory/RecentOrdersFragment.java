/*
 * Fetches pages of past orders through the Retrofit API service and shows them in a load-more list
 * with pull-to-refresh, one row per order with its items, logo, and receipt and menu links.
 * setupViews wires the listeners and requests the first page. loadOrders enqueues the request, and
 * its callback either sends the user home on a 401 error object, shows an error dialog, or passes
 * the orders to showOrders. showOrders builds the adapter on the first page after creation or a
 * refresh; after that it replaces or appends to the shared recentOrders list, with loadingMore
 * choosing append. Tapping a receipt link builds a full-screen dialog from the order's items,
 * toppings and fees.
 */
package com.bratalor.orderingapp.orderhistory;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.customcomponent.CustomTextView;
import com.bratalor.orderingapp.customcomponent.LoadMoreListView;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.home.restaurant.RestaurantDetailActivity;
import com.bratalor.orderingapp.model.Fees;
import com.bratalor.orderingapp.model.OrderItems;
import com.bratalor.orderingapp.model.OrderListResult;
import com.bratalor.orderingapp.model.RecentOrder;
import com.bratalor.orderingapp.model.RestaurantLists;
import com.bratalor.orderingapp.model.TokenErrorResult;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.PrefKeys;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment listing the user's recent orders
 */
public class RecentOrdersFragment extends Fragment {
	private LoadMoreListView orderList;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Holds only the most recently enqueued request; each loadOrders call overwrites it, and
	 * onDestroy cancels whatever it holds.
	 */
	private Call<OrderListResult> orderCall;
	protected AppUtils dialogHelper;
	/**
	 * Page requested on creation and on refresh; only resetPaging writes it, setting it back to 1.
	 */
	private int page = 1;
	/**
	 * -1 means no next page is known, which makes onLoadMore finish loading instead of sending a
	 * request.
	 */
	private int nextPage = -1;
	/**
	 * Upper bound for load-more: a page is requested only while nextPage does not exceed it.
	 * resetPaging sets it to 0.
	 */
	private int lastPage = -1;
	private RecentOrderAdapter adapter;
	/**
	 * Set just before a load-more request so showOrders appends the arriving page instead of
	 * replacing the list; showOrders clears it after appending.
	 */
	private boolean loadingMore = false;
	/**
	 * Orders accumulated across pages; created afresh whenever showOrders builds a new adapter.
	 */
	private ArrayList<RecentOrder> recentOrders;
	/**
	 * Latches to true the first time setUserVisibleHint reports the fragment visible, and is only
	 * ever set to true.
	 */
	boolean hasBeenVisible = false;


	public RecentOrdersFragment() {
		// Required empty public constructor
	}


	public static RecentOrdersFragment newInstance() {
		return new RecentOrdersFragment();
	}

	/**
	 * Inflates the layout and hands it to setupViews, which also starts the first page request, so
	 * loading begins as soon as the view exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recent, container, false);
		setupViews(view);
		return view;
	}

	/**
	 * The empty view shows a placeholder until showOrders attaches an adapter with rows.
	 * dialogHelper must exist before loadOrders runs, because the response callback calls
	 * hideProgress on it.
	 */
	private void setupViews(View view) {
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.fragment_recent_order_srl);
		swipeRefresh.setColorSchemeColors(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.color_swipeRefresh_progress));
		orderList = (LoadMoreListView) view.findViewById(R.id.lmlvRecentOrder);
		orderList.setEmptyView(view.findViewById(android.R.id.empty));
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			}
		});
		// A pull restarts from page 1: resetPaging drops the adapter, so the answer builds a fresh
		// list rather than appending to the old one.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				resetPaging();
				swipeRefresh.setRefreshing(true);
				loadOrders(page);

			}
		});

		// to do swipe refresh only for first view
		orderList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Pull-to-refresh is allowed only when position 0 is the first visible item and its
			// top edge is at 0. Scrolled down by even one pixel, the top is negative and refresh
			// turns off. With no child views, as while the list is empty, refresh also stays
			// disabled.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean enable = false;
				if (orderList != null && orderList.getChildCount() > 0) {
					// check if the first item of the list is visible
					boolean firstItemVisible = orderList.getFirstVisiblePosition() == 0;
					// check if the top of the first item is visible
					boolean topOfFirstItemVisible = orderList.getChildAt(0).getTop() == 0;
					// enabling or disabling the refresh layout
					enable = firstItemVisible && topOfFirstItemVisible;
				}
				swipeRefresh.setEnabled(enable);
			}
		});

		// Loads nextPage only when one is known (not -1) and it does not exceed lastPage. For
		// example, nextPage 2 and lastPage 3 sends page 2 with loadingMore set. Otherwise
		// finishLoading hides the load-more footer at once.
		orderList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (lastPage >= nextPage && nextPage != -1) {
					loadingMore = true;
					loadOrders(nextPage);
				} else {
					orderList.finishLoading();
				}
			}
		});
		dialogHelper = new AppUtils(getActivity());
		loadOrders(page);
	}

	/**
	 * Records only the first time the fragment becomes visible; later hints leave hasBeenVisible
	 * unchanged.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && !hasBeenVisible) {
			hasBeenVisible = true;
		}
	}

	/**
	 * Sends one page request and routes the answer: an error body goes to the token check, a
	 * success code of 1000 goes to showOrders, and any other body shows its error message. The
	 * request goes out only when checkConnectionOrPrompt returns false. The spinner is shown
	 * before enqueueing, and each callback turns it off.
	 */
	void loadOrders(int pageNumber) {
		if (!AppUtils.checkConnectionOrPrompt(getActivity())) {
			swipeRefresh.setRefreshing(true);
			Map<String, String> params = new HashMap<>();
			params.put(PrefKeys.page, "" + pageNumber);
			orderCall = RetrofitClient.getApiService(getActivity()).getOrders(params);
			orderCall.enqueue(new Callback<OrderListResult>() {
				// All loading indicators are cleared first, so every branch below, including the
				// early return, leaves the list idle.
				@Override
				public void onResponse(Call<OrderListResult> call, Response<OrderListResult> response) {
					swipeRefresh.setRefreshing(false);
					orderList.finishLoading();
					dialogHelper.hideProgress();
					// error body: an expired token sends the user back to the home screen
					if (response.errorBody() != null) {
						try {
							// The error body can be read only once, so it is kept as a string for
							// both logging and parsing. Lenient Gson accepts loosely formed JSON
							// instead of rejecting it.
							String errorResponse = response.errorBody().string();
							AppLogger.verbose("errorResponse " + errorResponse);
							Gson gson = new GsonBuilder().setLenient().create();
							TokenErrorResult errorResult = gson.fromJson(errorResponse, TokenErrorResult.class);
							// An empty body, or one without the error object such as a gateway's
							// page, is only logged.
							if (errorResult == null || errorResult.getError() == null) {
								return;
							}
							AppLogger.verbose("getError " + errorResult.getError().getMessage());

							// The code checked is the one inside the parsed error object, not the
							// HTTP status. On 401 the home screen starts as the root of a new task
							// with the back stack cleared and isTokenExpired set, and the host
							// activity finishes.
							if (errorResult.getError().getCode() == 401) {
								Intent intent = new Intent(getActivity(), HomeActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.putExtra("isTokenExpired", true);
								startActivity(intent);
								getActivity().finish();
							}
						} catch (IOException | JsonParseException e) {
							e.printStackTrace();
						}
					} else {
						OrderListResult orderResponse = response.body();
						if (response != null && orderResponse != null) {
							AppLogger.verbose("Response " + response.body().toString());
							AppLogger.debug(orderResponse.getSuccess() != null ? "" + orderResponse.getSuccess().getCode() : "no success");
							// 1000 is the success code; an empty or missing orders list leaves the
							// rows already shown untouched.
							if (orderResponse.getSuccess() != null && orderResponse.getSuccess().getCode() == 1000) {

								ArrayList<RecentOrder> orders = orderResponse.getRecentOrder();
								AppLogger.debug("" + orderResponse.getSuccess().getCode());

								if (orders != null && orders.size() > 0) {
									showOrders(orders);
								}
							} else {
								String message = orderResponse.getError().getMessage();
								dialogHelper.showErrorDialog(message);
							}
						}
					}
				}

				// A network failure or cancellation only clears the spinner and progress and logs
				// the message; shown rows stay as they were.
				@Override
				public void onFailure(Call<OrderListResult> call, Throwable t) {
					dialogHelper.hideProgress();
					swipeRefresh.setRefreshing(false);
					AppLogger.verbose("onFailure " + t.getMessage());
				}
			});
		} else {
			// No request goes out, so the spinner a pull started stops here.
			swipeRefresh.setRefreshing(false);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	/**
	 * Binds each RecentOrder to a row_recent_order_new row through a ViewHolder. Its inflater
	 * field reads getActivity() on construction, so it must be built while the fragment is
	 * attached. getCount follows the list passed in or later given to setOrders.
	 */
	public class RecentOrderAdapter extends BaseAdapter {
		private LayoutInflater inflater = getActivity().getLayoutInflater();

		private ArrayList<RecentOrder> orders;
		private Context context;

		public RecentOrderAdapter(Context context, ArrayList<RecentOrder> orderObjects) {
			this.context = context;
			this.orders = orderObjects;
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycled rows reuse their holder, so views are looked up and underlined once per
		 * inflation. Every bind then overwrites the text, image, listeners and item rows, so
		 * nothing from the previous order remains.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.row_recent_order_new, null);
				holder.viewReceiptText = (CustomTextView) convertView.findViewById(R.id.tvViewReceipt);
				holder.viewReceiptText.setPaintFlags(holder.viewReceiptText.getPaintFlags()   | Paint.UNDERLINE_TEXT_FLAG );

				holder.receiptContainer = (LinearLayout) convertView.findViewById(R.id.llViewReceipt);
				holder.viewMenuText = (CustomTextView) convertView.findViewById(R.id.tvViewMenu);
				holder.viewMenuText.setPaintFlags(holder.viewMenuText.getPaintFlags()   | Paint.UNDERLINE_TEXT_FLAG );

				holder.foodNameText = (CustomTextView) convertView.findViewById(R.id.tvFoodName);
				holder.openTimeText = (CustomTextView) convertView.findViewById(R.id.tvOpenTime);
				holder.orderIdText = (CustomTextView) convertView.findViewById(R.id.tvOrderId);
				holder.orderDateText = (CustomTextView) convertView.findViewById(R.id.tvOrderDate);
				holder.totalText = (CustomTextView) convertView.findViewById(R.id.tvTotal);
				holder.logoImage = (ImageView) convertView.findViewById(R.id.ivLogo);
				holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.llOrderItemContainer);
				holder.statusText = (CustomTextView) convertView.findViewById(R.id.tvOrderStatus);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final RecentOrder order = orders.get(position);
			holder.foodNameText.setText(order.getBrachName());
			holder.statusText.setText(order.getStatusDisplay());

			// INVISIBLE rather than GONE keeps the row's layout the same whether or not an opening
			// time exists.
			if (!TextUtils.isEmpty(order.getOpeningTime())) {
				holder.openTimeText.setText(context.getString(R.string.open_at) + " " + order.getOpeningTime());
				holder.openTimeText.setVisibility(View.VISIBLE);
			} else {
				holder.openTimeText.setVisibility(View.INVISIBLE);
			}
			holder.orderIdText.setText(getString(R.string.order_id) + " " + order.getOrderId());
			holder.orderDateText.setText(order.getOrderDate());
			holder.totalText.setText(context.getString(R.string.total) + " " + order.getTotal() + getString(R.string.price_sign));
			// Appending an empty string turns the image value into a String. When it is not empty,
			// Picasso loads it and shows the placeholder while loading and on error.
			String imagePath = order.getImage() + "";
			if (!"".equals(imagePath)) {
				Picasso.with(context).load("" + order.getImage()).error(R.drawable.img_placeholder).placeholder(R.drawable.img_placeholder).into(holder.logoImage);
			} else {
				holder.logoImage.setImageResource(R.drawable.img_placeholder);
			}
			// Listeners are recreated on each bind and capture the final order, so a recycled row
			// opens the receipt of the order it now shows. The link text and its container open
			// the same dialog.
			holder.viewReceiptText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showReceiptDialog(order);
				}
			});
			holder.receiptContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showReceiptDialog(order);
				}
			});
			// Only the branch id goes into a new RestaurantLists, which is passed under
			// PrefKeys.restaurant to the restaurant detail screen.
			holder.viewMenuText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent toRestaurantMenu = new Intent(getActivity(), RestaurantDetailActivity.class);
					RestaurantLists restaurant = new RestaurantLists();
					restaurant.setRestaurantId(order.getBrachId());
					toRestaurantMenu.putExtra(PrefKeys.restaurant, restaurant);
					startActivity(toRestaurantMenu);
				}
			});
			addOrderItems(order.getOrderItemses(), holder.itemContainer);
			return convertView;
		}

		/**
		 * Clears the container first because a recycled row still holds the previous order's item
		 * rows. Indices start at 1, so three items get ids 1, 2 and 3.
		 */
		private void addOrderItems(ArrayList<OrderItems> orderItems, LinearLayout itemContainer) {
			itemContainer.removeAllViews();
			int i = 0;
			for (OrderItems orderItem : orderItems) {
				i++;
				addOrderItemRow(orderItem, i, itemContainer);
			}
		}

		/**
		 * Inflating against the container with attachToRoot false gives the row the container's
		 * layout params, and addView then attaches it exactly once.
		 */
		private void addOrderItemRow(OrderItems orderItem, int index, LinearLayout itemContainer) {
			ViewGroup row = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.row_order_item, itemContainer, false);
			CustomTextView quantityText = (CustomTextView) row.findViewById(R.id.tvQuantity);
			CustomTextView itemNameText = (CustomTextView) row.findViewById(R.id.tvItemName);

			row.setTag(orderItem);
			row.setId(index);
			quantityText.setText(orderItem.getQuantity());
			itemNameText.setText(orderItem.getItemName());
			itemContainer.addView(row);
		}

		public class ViewHolder {
			private CustomTextView foodNameText;
			private CustomTextView openTimeText;
			private CustomTextView orderIdText;
			private CustomTextView orderDateText;
			private CustomTextView totalText;
			private CustomTextView viewReceiptText;
			private CustomTextView viewMenuText;
			private CustomTextView statusText;
			private ImageView logoImage;
			private LinearLayout itemContainer;
			private LinearLayout receiptContainer;
		}

		/**
		 * Swaps the backing list; the caller must then call notifyDataSetChanged, as showOrders
		 * does.
		 */
		public void setOrders(ArrayList<RecentOrder> orders) {
			this.orders = orders;
		}
	}

	/**
	 * Builds a new full-screen, untitled, cancelable dialog on each tap. The subtotal and total
	 * get price_sign appended, the close text dismisses the dialog, and the items and fees fill
	 * their containers before it is shown.
	 */
	private void showReceiptDialog(RecentOrder order) {
		final Dialog dialog = new Dialog(getActivity(), R.style.FullScreen_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.item_view_receipt, null);
		LinearLayout itemContainer = (LinearLayout) dialogView.findViewById(R.id.llContainer);
		LinearLayout taxContainer = (LinearLayout) dialogView.findViewById(R.id.llTaxContainer);
		TextView subTotalText = (TextView) dialogView.findViewById(R.id.tvSubTotal);
		TextView totalText = (TextView) dialogView.findViewById(R.id.tvTotal);
		TextView closeText = (TextView) dialogView.findViewById(R.id.tvClose);

		subTotalText.setText(order.getSub_total() + getString(R.string.price_sign));
		totalText.setText(order.getTotal() + getString(R.string.price_sign));
		closeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(dialogView);
		addOrderItemViews(order, itemContainer);
		addFeeViews(order, taxContainer);
		dialog.show();
	}

	/**
	 * Adds one receipt row per item, and inside it one topping line for each answer of each
	 * question. A line shows the title and the price with price_sign, plus x and the quantity
	 * unless that trimmed quantity is null or 0. For example, Cheese at 1.50 with quantity 2 gives
	 * Cheese (1.50 x 2) with the sign after 1.50, while quantity 0 gives Cheese (1.50).
	 */
	private void addOrderItemViews(RecentOrder order, LinearLayout orderItemContainer) {
		for (OrderItems orderItem : order.getOrderItemses()) {
			ViewGroup row = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.row_recept_order_item, orderItemContainer, false);
			CustomTextView quantityText = (CustomTextView) row.findViewById(R.id.tvQuantity);
			CustomTextView itemNameText = (CustomTextView) row.findViewById(R.id.tvItemName);
			CustomTextView priceText = (CustomTextView) row.findViewById(R.id.tvPrice);
			LinearLayout toppingContainer = (LinearLayout) row.findViewById(R.id.llToppingsContainer);


			for (int i = 0; i < orderItem.getQuestions().size(); i++) {
				for (int j = 0; j < orderItem.getQuestions().get(i).getAnswers().size(); j++) {
					ViewGroup rowTopping = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.row_recept_order_item_topping, toppingContainer, false);
					CustomTextView priceTopping = (CustomTextView) rowTopping.findViewById(R.id.tvToppings);
					String toppings = orderItem.getQuestions().get(i).getAnswers().get(j).getTitle().trim();
					String toppingPrice = orderItem.getQuestions().get(i).getAnswers().get(j).getPrice().trim();
					String toppingQty = orderItem.getQuestions().get(i).getAnswers().get(j).getQuantity();
					if (toppingQty != null && !toppingQty.trim().equals("0")) {
						priceTopping.setText(toppings + " (" + toppingPrice + getString(R.string.price_sign) + " x " + toppingQty + ")");
					} else {
						priceTopping.setText(toppings + " (" + toppingPrice + getString(R.string.price_sign) + ")");
					}
					toppingContainer.addView(rowTopping);
				}
			}

			row.setTag(orderItem);
			quantityText.setText(orderItem.getQuantity().trim());
			itemNameText.setText(orderItem.getItemName());
			orderItemContainer.addView(row);
			priceText.setText(orderItem.getItemTotal() + getString(R.string.price_sign));
		}
	}

	/**
	 * Adds one row per fee with its name and its value followed by price_sign; an order with an
	 * empty fee list leaves the tax container empty.
	 */
	private void addFeeViews(RecentOrder order, LinearLayout taxContainer) {
		for (Fees fee : order.getFees()) {
			ViewGroup row = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.row_tax, taxContainer, false);
			CustomTextView titleText = (CustomTextView) row.findViewById(R.id.tvTaxTitle);
			CustomTextView priceText = (CustomTextView) row.findViewById(R.id.tvTaxPrice);

			row.setTag(fee);
			titleText.setText(fee.getName());
			priceText.setText(fee.getValue() + getString(R.string.price_sign));
			taxContainer.addView(row);
		}
	}

	/**
	 * Drops the adapter so the next successful page builds a new list and adapter instead of
	 * merging into the old one; loadingMore is left as it is.
	 */
	private void resetPaging() {
		page = 1;
		lastPage = 0;
		adapter = null;
	}

	/**
	 * With no adapter, the page seeds a new recentOrders copy and a new adapter over the page list
	 * itself. With an adapter, a load-more page is appended to recentOrders and the adapter is
	 * pointed at it; any other page replaces recentOrders' contents.
	 */
	private void showOrders(ArrayList<RecentOrder> orders) {
		if (adapter == null) {
			recentOrders = new ArrayList<>();
			recentOrders.addAll(orders);
			adapter = new RecentOrderAdapter(getActivity(), orders);

			orderList.setAdapter(adapter);
		} else {
			if (loadingMore) {
				recentOrders.addAll(orders);
				adapter.setOrders(recentOrders);
				adapter.notifyDataSetChanged();
				loadingMore = false;
			} else {
				recentOrders.clear();
				recentOrders.addAll(orders);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Cancels only the latest request held in orderCall; if it is still pending, Retrofit reports
	 * it to onFailure rather than onResponse.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (orderCall != null) {
			orderCall.cancel();
		}
	}
}
