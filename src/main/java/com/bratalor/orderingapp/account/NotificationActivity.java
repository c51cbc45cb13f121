/*
 * Shows the user's notifications as a paged list loaded from the server. setupViews requests the
 * first page, and each load-more request from LoadMoreListView fetches nextPage while it is set
 * and not past totalPages. Each success response updates nextPage and totalPages from its
 * pagination block and hands the items to showNotifications, which creates the adapter on the
 * first page and adds later pages. isLoadingMore is set before a load-more request and cleared
 * after appending, telling showNotifications whether to append or replace.
 */
package com.bratalor.orderingapp.account;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.customcomponent.CustomTextView;
import com.bratalor.orderingapp.customcomponent.LoadMoreListView;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.NotificationList;
import com.bratalor.orderingapp.model.NotificationListResult;
import com.bratalor.orderingapp.model.TokenErrorResult;
import com.bratalor.orderingapp.util.AppLogger;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends BaseActivity {

    private NotificationAdapter notificationAdapter;
    private LoadMoreListView notificationList;
    private ArrayList<NotificationList> notifications;

    /**
     * Used only for the first request.
     */
    private int currentPage = 1;
    /**
     * -1 means there is no further page to fetch.
     */
    private int nextPage = -1;
    /**
     * Stays -1 until a response carries a total page count.
     */
    private int totalPages = -1;
    private boolean isLoadingMore = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification;
    }

    @Override
    protected void setupViews() {

        setupToolbar();

        notificationList = (LoadMoreListView) findViewById(R.id.lmlvNotifications);
        // The list shows this empty view while it has no adapter or the adapter has no rows.
        notificationList.setEmptyView(findViewById(android.R.id.empty));

        // Tapping a notification row does nothing.
        notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            }
        });

        notificationList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For example, nextPage 2 with totalPages 3 fetches page 2; nextPage -1 ends the
                // load-more state at once.
                if (totalPages >= nextPage && nextPage != -1) {
                    isLoadingMore = true;
                    loadNotifications(nextPage);
                } else {
                    notificationList.finishLoading();
                }
            }
        });
        loadNotifications(currentPage);
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tvActionBarTitle)).setText(R.string.notification);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow takes the same path as the ivBack view and the back key.
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();

                break;
        }

    }

    /**
     * The page number is sent as the string parameter "page", and the request is sent only when
     * the connection check returns false.
     */
    void loadNotifications(int page) {
        if (!networkHelper.checkConnectionOrPrompt(NotificationActivity.this)) {
            networkHelper.showProgress(getResources().getString(R.string.action_loading));
            Map<String, String> params = new HashMap<>();
            params.put("page", page + "");
            Call<NotificationListResult> call = RetrofitClient.getApiService(NotificationActivity.this).getNotifications(params);

            call.enqueue(new Callback<NotificationListResult>() {
                @Override
                public void onResponse(Call<NotificationListResult> call, Response<NotificationListResult> response) {
                    // The load-more footer and the progress indicator are reset before the outcome
                    // is read, so errors reset them too.
                    notificationList.finishLoading();
                    networkHelper.hideProgress();

                    if (response.errorBody() != null) {
                        String errorResponse = null;
                        try {
                            errorResponse = response.errorBody().string();
                            AppLogger.verbose("errorResponse " + errorResponse);

                            TokenErrorResult errorResult = new GsonBuilder().setLenient().create().fromJson(errorResponse, TokenErrorResult.class);
                            // An empty body, or one without an error object, has no code to act on
                            if (errorResult == null || errorResult.getError() == null) {
                                // Error bodies show no dialog in this screen; only a 401 code has
                                // an effect.
                                return;
                            }
                            AppLogger.verbose("getError " + errorResult.getError().getMessage());
                            if (errorResult.getError().getCode() == 401) {
                                Intent intent = new Intent(NotificationActivity.this, HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("isTokenExpired", true);
                                startActivity(intent);
                                finish();
                            }
                        } catch (IOException | JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    } else {


                        NotificationListResult notificationResult = response.body();

                        if (response != null && notificationResult != null) {
                            AppLogger.verbose("Response " + response.body().toString());
                            if (notificationResult.getSuccess() != null && notificationResult.getSuccess().getCode() == 1000) {
                                ArrayList<NotificationList> notificationList = notificationResult.getNotificationList();
                                // TextUtils.isEmpty covers both null and "", which set nextPage to
                                // -1 and so stop further loading.
                                if (!TextUtils.isEmpty(notificationResult.getPagination().getNextPage())) {
                                    nextPage = Integer.parseInt(notificationResult.getPagination().getNextPage());
                                } else {
                                    nextPage = -1;
                                }
                                // An empty total keeps the previous totalPages value.
                                if (!TextUtils.isEmpty(notificationResult.getPagination().getTotalPage())) {
                                    totalPages = Integer.parseInt(notificationResult.getPagination().getTotalPage());
                                }
                                AppLogger.debug(notificationResult.getSuccess().getCode() + "");
                                // A page with no items leaves the shown list unchanged.
                                if (notificationList != null && notificationList.size() > 0) {
                                    showNotifications(notificationList);
                                }

                            } else {
                                // A body whose success object is missing, or whose code is not
                                // 1000, shows the server's error message.
                                String errorMessage = notificationResult.getError().getMessage();
                                networkHelper.showErrorDialog(errorMessage);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<NotificationListResult> call, Throwable t) {
                    // A failed request only resets the progress indicator and the footer.
                    networkHelper.hideProgress();
                    notificationList.finishLoading();
                    AppLogger.verbose("onFailure " + t.getMessage());
                }
            });
        }
    }

    /**
     * The first call creates notifications and the adapter; later calls append when isLoadingMore
     * is set and otherwise clear and refill notifications.
     */
    private void showNotifications(ArrayList<NotificationList> notificationLists) {
        if (notificationAdapter == null) {
            notifications = new ArrayList<NotificationList>();
            notifications.addAll(notificationLists);
            // The adapter starts on the first page's list; the first appended page switches it to
            // the accumulated notifications list through setItems.
            notificationAdapter = new NotificationAdapter(NotificationActivity.this, notificationLists);
            notificationList.setAdapter(notificationAdapter);
        } else {
            if (isLoadingMore) {
                notifications.addAll(notificationLists);
                notificationAdapter.setItems(notifications);
                notificationAdapter.notifyDataSetChanged();
                isLoadingMore = false;
            } else {
                notifications.clear();
                notifications.addAll(notificationLists);
                notificationAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Renders the items list it was given or last set; a row's position also serves as its item
     * id.
     */
    public class NotificationAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<NotificationList> items;
        private Context context;

        public NotificationAdapter(Context context, ArrayList<NotificationList> items) {
            this.context = context;
            this.items = items;
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NotificationViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new NotificationViewHolder();
                convertView = inflater.inflate(R.layout.row_notification, null);
                viewHolder.messageView = (CustomTextView) convertView.findViewById(R.id.tvMessage);
                viewHolder.subMessageView = (CustomTextView) convertView.findViewById(R.id.tvSubMessage);
                viewHolder.timeView = (CustomTextView) convertView.findViewById(R.id.tvTime);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (NotificationViewHolder) convertView.getTag();
            }
            NotificationList notification = items.get(position);

            // Concatenating with "" turns a null field into the text "null" instead of throwing.
            viewHolder.messageView.setText("" + notification.getTitle());
            viewHolder.subMessageView.setText("" + notification.getMessage());
            viewHolder.timeView.setText("" + notification.getCreatedAt());
            return convertView;

        }

        public class NotificationViewHolder {
            private CustomTextView messageView;
            private CustomTextView subMessageView;
            private CustomTextView timeView;

        }

        /**
         * Only the list reference is replaced; callers must call notifyDataSetChanged for the rows
         * to redraw.
         */
        public void setItems(ArrayList<NotificationList> items) {
            this.items = items;
        }
    }
}
