/*
 * Shows one menu item with its option questions, lets the user pick answers and a quantity, keeps
 * a live price, and adds the item to the app-wide cart held by BratalorApplication. setupViews
 * reads the item from the launching intent, and bindItem builds a header plus one row per answer
 * inside toppingContainer. The row click handlers write selections and quantities straight into
 * the Items model. After each change, canAddToCart re-runs the validators, which recolour the add
 * button and gate the advance plus buttons, and refreshPrice recomputes the total from the model.
 * The add button saves the item only when the cart is empty or already tied to the same
 * restaurant, and offers to clear the cart otherwise.
 */
package com.bratalor.orderingapp.home.restaurant;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.customcomponent.CustomTextView;
import com.bratalor.orderingapp.model.Answers;
import com.bratalor.orderingapp.model.Items;
import com.bratalor.orderingapp.model.QuestionType;
import com.bratalor.orderingapp.model.Questions;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.PrefKeys;
import com.bratalor.orderingapp.util.PreferenceStore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout and view binding come from BaseActivity through getLayoutId and setupViews. onClick
 * receives clicks from every view that registers this activity as its listener, and BaseActivity's
 * onClick runs first.
 */
public class AddToCartActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView itemNameText, itemDescText, addToCartText, quantityText, priceText;
    private EditText noteInput;
    private ImageView plusButton, minusButton, shareButton, backButton, logoImage;
    private ViewGroup toppingContainer;
    /**
     * The item being configured; selection flags and answer quantities are written into this
     * object, and this same object is what saveItemToCart puts in the cart.
     */
    private Items item;
    /**
     * Ids of the question header labels, each 5000 plus the question number, in question order, so
     * index n - 1 belongs to question n.
     */
    private List<Integer> toppingViewIds;
    private LinearLayout closedLayout, addToCartButton;
    /**
     * These are static, so they are shared by every instance of this activity and outlive it;
     * quantity is reset to 1 whenever setupViews finds a bundle. advanceTotal and advanceCount are
     * scratch sums rewritten by validateAdvanceQuestions.
     */
    private static int quantity, advanceTotal = 0, advanceCount = 0;
    private String restaurantId, restaurantStatus;
    /**
     * Static gate for the advance plus buttons, set by validateAdvanceQuestions; it is false once
     * the advance question checked last has reached its max.
     */
    private static boolean canAddAdvance = true;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 101) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_to_cart;
    }

    @Override
    protected void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.tbAddToCart);
        toppingContainer = (ViewGroup) findViewById(R.id.llContainer);

        closedLayout = (LinearLayout) findViewById(R.id.llRestaurantClose);
        addToCartButton = (LinearLayout) findViewById(R.id.llAddToCart);
        addToCartButton.setOnClickListener(this);

        itemNameText = (TextView) findViewById(R.id.tvItemName);
        itemDescText = (TextView) findViewById(R.id.tvItemDesc);
        addToCartText = (TextView) findViewById(R.id.tvAddToCart);
        quantityText = (TextView) findViewById(R.id.tvQty);
        priceText = (TextView) findViewById(R.id.tvPrice);
        noteInput = findViewById(R.id.edtNote);

        minusButton = (ImageView) findViewById(R.id.ivMinus);
        plusButton = (ImageView) findViewById(R.id.ivPlus);
        logoImage = (ImageView) findViewById(R.id.ivLogo);
        shareButton = (ImageView) findViewById(R.id.ivShare);
        backButton = (ImageView) findViewById(R.id.ivBack);

        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        AppUtils.setEditTextGravity(noteInput);
        // The language preference defaults to "ar" when unset, and Arabic selects the mirrored
        // back arrow.
        if ((BratalorApplication.getInstance().getPreferences().getString(PrefKeys.languageType, "ar")).toLowerCase().trim().equalsIgnoreCase("ar")) {
            backButton.setImageDrawable(ContextCompat.getDrawable(AddToCartActivity.this, R.drawable.img_white_back_ar));
        } else {
            backButton.setImageDrawable(ContextCompat.getDrawable(AddToCartActivity.this, R.drawable.img_white_back));
        }
        AppUtils.hideKeyboard(this, itemNameText);
        // Without the orders bundle there is nothing to show, so the activity finishes.
        Bundle bundle = getIntent().getBundleExtra(getString(R.string.extra_orders));
        if (bundle != null) {

            // Reset here because quantity is static and would otherwise carry the previous item's
            // count into this one.
            quantity = 1;
            item = bundle.getParcelable(getString(R.string.extra_order_item));
            if (item != null) {
                bindItem(item);
            }
            restaurantId = bundle.getString(getString(R.string.extra_restaurant_id));
            restaurantStatus = bundle.getString(getString(R.string.extra_restaurant_status));
            // Only a status equal to "open", ignoring case, shows the add button; a null or any
            // other status shows the closed banner instead.
            if (restaurantStatus != null && "open".equalsIgnoreCase(restaurantStatus.toLowerCase())) {
                addToCartButton.setVisibility(View.VISIBLE);
                closedLayout.setVisibility(View.GONE);
            } else {
                addToCartButton.setVisibility(View.GONE);
                closedLayout.setVisibility(View.VISIBLE);
            }

        } else {
            finish();
        }
    }

    /**
     * Fills the item views, then builds the option UI. For question n, counted from 1, a header is
     * added, followed by one row per answer with id n * 100 + answer index, so question 2, answer
     * 3 gets id 203. Click handlers later decode that id to find the model answer. toppingViewIds
     * must exist before addQuestionHeader runs. With no questions, the container is hidden.
     */
    private void bindItem(Items item) {
        // refreshPrice posts its work 100 ms later, so this first total is computed after the rows
        // below have been built.
        refreshPrice(quantity);
        itemNameText.setText(item.getName() + "");
        itemDescText.setText(item.getDescription() + "");
        priceText.setText(AppUtils.formatNumber(AddToCartActivity.this, item.getPrice()) + getString(R.string.price_sign));
        if (!TextUtils.isEmpty(item.getImage())) {
            Picasso.with(AddToCartActivity.this)
                    .load(item.getImage() + "")
                    .error(R.drawable.img_placeholder)
                    .placeholder(R.drawable.img_placeholder)
                    .into(logoImage);
        }
        toppingViewIds = new ArrayList<>();
        // Runs the validators once so the add button starts in the right colour and, when the item
        // has advance questions, canAddAdvance is recomputed for it.
        canAddToCart(item);

        if (item.getQuestions().size() > 0) {
            int questionCounter = 0;
            for (Questions questions : item.getQuestions()) {
                questionCounter++;
                QuestionType questionType = questions.getQuestionType();
                addQuestionHeader(questions, questionCounter, questionType);
                // add each answer for each question; the row id holds the question number in the hundreds and the answer index below
                for (int i = 0; i < questions.getAnswers().size(); i++) {
                    addAnswerRow(questions.getAnswers().get(i), (questionCounter * 100) + i, questionType, questions);
                }
            }
        } else {
            toppingContainer.setVisibility(View.GONE);
        }
        AppLogger.debug(item.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                isConsumed = true;
                break;

            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return isConsumed;
    }

    /**
     * Inflates a header row and registers its label under id 5000 + questionCounter, stored at
     * index questionCounter - 1 of toppingViewIds, so callers must pass counters 1, 2, 3 in order.
     * The label ends up tagged with the Questions object, which refreshQuestionColors reads back.
     */
    private void addQuestionHeader(Questions questions, int questionCounter, QuestionType questionType) {
        ViewGroup parent = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.row_topping_header, toppingContainer, false);
        CustomTextView title = (CustomTextView) parent.findViewById(R.id.tvTitle);
        CustomTextView isRequired = (CustomTextView) parent.findViewById(R.id.tvIsRequired);
        toppingViewIds.add((5000 + questionCounter));
        title.setTag(true);
        isRequired.setTag(questionCounter);
        isRequired.setId(toppingViewIds.get(questionCounter - 1));
        isRequired.setTag(questions);
        // is_required counts as set when it is "true" or "1", ignoring case and surrounding
        // spaces. Otherwise the label is INVISIBLE, so it still keeps its space. A required
        // advance question starts as "0 / max", and its plus and minus buttons keep that text
        // current.
        if (questionType.getIs_required() != null) {
            if (((questionType.getIs_required().toLowerCase()).trim().equalsIgnoreCase("true") || (questionType.getIs_required()).trim().equalsIgnoreCase("1"))) {
                isRequired.setVisibility(View.VISIBLE);
                if (questionType.getType().toLowerCase().trim().equalsIgnoreCase("advance")) {
                    isRequired.setText("0" + " / " + questionType.getMax());
                }
            } else {
                isRequired.setVisibility(View.INVISIBLE);
            }
        } else {
            isRequired.setVisibility(View.INVISIBLE);
        }
        toppingContainer.addView(parent);
        title.setText(questions.getQuestion() + "");
        parent.setTag(questions);
    }

    /**
     * Builds one answer row under the current question. Single and multiple questions get a
     * tappable row with a radio or checkbox icon. Advance questions get a row with its own minus
     * and plus buttons and a two-digit count. Any other type adds nothing. dynamicViewPos is the n
     * * 100 + index id from bindItem, and every handler decodes it back into the question and
     * answer positions.
     */
    private void addAnswerRow(Answers answers, int dynamicViewPos, QuestionType questionType, Questions questions) {
        // single or multiple type
        if (questionType.getType().toLowerCase().trim().equalsIgnoreCase("single") || questionType.getType().toLowerCase().trim().equalsIgnoreCase("multiple")) {
            final ViewGroup parent = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.row_topping_multipal, toppingContainer, false);
            final CustomTextView toppings = (CustomTextView) parent.findViewById(R.id.tvToppings);
            final CustomTextView rate = (CustomTextView) parent.findViewById(R.id.tvRate);
            final ImageView ivToppings = (ImageView) parent.findViewById(R.id.ivToppings);
            // The tag holds the answer id and the question id separated by a space.
            parent.setTag(answers.getAnswersId() + " " + questions.getQuestionsId());
            ivToppings.setTag(questions);
            parent.setId(dynamicViewPos);
            AppLogger.verbose("dynamicViewPos " + dynamicViewPos);
            if (questionType.getType().toLowerCase().trim().equalsIgnoreCase("single")) {
                ivToppings.setImageDrawable(ContextCompat.getDrawable(AddToCartActivity.this, R.drawable.img_radio_normal));
            } else if (questionType.getType().toLowerCase().trim().equalsIgnoreCase("multiple")) {
                ivToppings.setImageDrawable(ContextCompat.getDrawable(AddToCartActivity.this, R.drawable.img_checkbox));
            }
            toppings.setText(answers.getTitle() + "");
            rate.setText(AppUtils.formatNumber(AddToCartActivity.this, answers.getPrice()) + getString(R.string.price_sign));
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int dyanamicViewId = parent.getId();
                    // Decoding the row id: for 203, 203 / 100 gives question 2 and 203 % 200 gives
                    // answer 3. Questions are counted from 1 here and answers from 0.
                    int questionPosition = dyanamicViewId / 100;
                    int answerPosition = dyanamicViewId % (questionPosition * 100);
                    // For a single-choice question, every answer is first cleared in the model and
                    // shown with the normal radio icon. Then only the tapped answer is selected
                    // with quantity "1", and the question is marked complete. Tapping an answer
                    // that is already selected keeps it selected.
                    if (item.getQuestions().get(questionPosition - 1).getQuestionType().getType().toLowerCase().equals("single")) {
                        for (int i = 0; i < item.getQuestions().get(questionPosition - 1).getAnswers().size(); i++) {
                            int answerId = questionPosition * 100 + i;
                            // Sibling rows are found by rebuilding their ids from the question
                            // number and each answer index.
                            ViewGroup tempParent = toppingContainer.findViewById(answerId);
                            ImageView tempRadio = tempParent.findViewById(R.id.ivToppings);
                            if (tempRadio != null) {
                                tempRadio.setImageResource(R.drawable.img_radio_normal);
                            } else {
                                AppLogger.verbose("ivToppings null for " + answerId);
                            }
                            item.setItemSelected(false);
                            item.getQuestions().get(questionPosition - 1).setQuesSelected(false);
                            item.getQuestions().get(questionPosition - 1).getAnswers().get(i).setAnsSelected(false);
                            item.getQuestions().get(questionPosition - 1).getQuestionType().setRequiredComplete(false);
                            item.getQuestions().get(questionPosition - 1).getAnswers().get(i).setQuantity("0");
                        }
                        item.setItemSelected(true);
                        item.getQuestions().get(questionPosition - 1).setQuesSelected(true);
                        item.getQuestions().get(questionPosition - 1).getAnswers().get(answerPosition).setAnsSelected(true);
                        item.getQuestions().get(questionPosition - 1).getQuestionType().setRequiredComplete(true);
                        item.getQuestions().get(questionPosition - 1).getAnswers().get(answerPosition).setQuantity("1");
                        ImageView tempRadio = view.findViewById(R.id.ivToppings);
                        tempRadio.setImageResource(R.drawable.img_radio_selected);
                    }
                    // on multiple select
                    else if (item.getQuestions().get(questionPosition - 1).getQuestionType().getType().toLowerCase().equals("multiple")) {
                        if (item.getQuestions().get(questionPosition - 1).getAnswers().get(answerPosition).isAnsSelected()) {
                            item.getQuestions().get(questionPosition - 1).getAnswers().get(answerPosition).setAnsSelected(false);
                            item.getQuestions().get(questionPosition - 1).getQuestionType().setRequiredComplete(false);
                            item.getQuestions().get(questionPosition - 1).getAnswers().get(answerPosition).setQuantity("0");
                            ImageView tempRadio = view.findViewById(R.id.ivToppings);
                            tempRadio.setImageResource(R.drawable.img_checkbox);
                        } else {
                            item.setItemSelected(true);
                            item.getQuestions().get(questionPosition - 1).setQuesSelected(true);
                            item.getQuestions().get(questionPosition - 1).getQuestionType().setRequiredComplete(true);
                            item.getQuestions().get(questionPosition - 1).getAnswers().get(answerPosition).setAnsSelected(true);
                            item.getQuestions().get(questionPosition - 1).getAnswers().get(answerPosition).setQuantity("1");
                            ImageView tempRadio = view.findViewById(R.id.ivToppings);
                            tempRadio.setImageResource(R.drawable.checkbox_selected);
                        }
                    }
                    // Re-validate to recolour the add button, then reprice using the current item
                    // count.
                    canAddToCart(item);
                    refreshPrice(quantity);
                    AppLogger.verbose("-->" + item.getQuestions().get(questionPosition - 1).getAnswers().toString());
                }
            });
            toppingContainer.addView(parent);
        } else if (questionType.getType().toLowerCase().trim().equalsIgnoreCase("advance")) {
            final ViewGroup parent = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.row_topping_advance, toppingContainer, false);
            final CustomTextView toppings = (CustomTextView) parent.findViewById(R.id.tvToppings);
            // This local TextView shadows the static quantity field, which is why the handlers
            // below reach the item count as AddToCartActivity.quantity.
            final CustomTextView quantity = (CustomTextView) parent.findViewById(R.id.tvQty);
            final ImageView ivMinus = (ImageView) parent.findViewById(R.id.ivMinus);
            final ImageView ivPlus = (ImageView) parent.findViewById(R.id.ivPlus);
            if ((BratalorApplication.getInstance().getPreferences().getString(PrefKeys.languageType, "ar")).toLowerCase().trim().equalsIgnoreCase("ar")) {
                toppings.setGravity(Gravity.END);
            } else {
                toppings.setGravity(Gravity.START);
            }
            parent.setTag(answers.getAnswersId() + " " + questions.getQuestionsId());
            // The answer passed in is flagged selected, then the answer found at the decoded
            // position is cleared. When bindItem passes answers from the item's own lists these
            // are the same entry, so the row starts unselected, matching the "00" shown.
            answers.setAnsSelected(true);

            parent.setId(dynamicViewPos);
            toppings.setText(answers.getTitle() + " (" + answers.getPrice() + getString(R.string.price_sign) + " )");
            int questionPosition = (parent.getId() / 100);
            int answerPosition = (parent.getId() % (questionPosition * 100));
            item.getQuestions().get(questionPosition - 1).getAnswers().get(answerPosition).setAnsSelected(false);
            quantity.setText("00");
            ivMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Minus first sums the stored quantities of every answer of this question to
                    // get the question total, skipping null quantities; for example, answers at 1,
                    // 2 and null give 3. A positive answer quantity then drops by one, and the
                    // header shows the new total against max. At zero nothing changes, but the
                    // display is redrawn.
                    int dyanamicViewId = parent.getId();
                    int questionPosition = (dyanamicViewId / 100);
                    int answerPosition = (dyanamicViewId % (questionPosition * 100));
                    int questionItemCount = 0;
                    // determine current advance count
                    for (int j = 0; j < item.getQuestions().get(questionPosition - 1).getAnswers().size(); j++) {
                        if (item.getQuestions().get(questionPosition - 1).getAnswers().get(j).getQuantity() != null) {
                            questionItemCount += Integer.parseInt(item.getQuestions().get(questionPosition - 1).getAnswers().get(j).getQuantity());
                        }
                    }
                    AppLogger.verbose("ivMinus questionItemCount " + questionItemCount);
                    // The header label is found through toppingViewIds, whose index is the
                    // question number minus one.
                    TextView isRequired = toppingContainer.findViewById(toppingViewIds.get(questionPosition - 1));
                    int currentAdvanceQty = 0;
                    if (!TextUtils.isEmpty(item.getQuestions().get(questionPosition - 1).getAnswers().get(answerPosition).getQuantity())) {
                        currentAdvanceQty = Integer.parseInt(item.getQuestions().get(questionPosition - 1).getAnswers().get(answerPosition).getQuantity());
                    }
                    // never go below zero
                    if (currentAdvanceQty > 0) {
                        currentAdvanceQty--;
                        questionItemCount--;
                        isRequired.setText(questionItemCount + " / " + questionType.getMax());
                    } else {
                        currentAdvanceQty = 0;
                    }
                    // Counts below 10 get a leading zero, so 7 shows as "07" while 12 shows as
                    // "12".
                    if (currentAdvanceQty < 10) {
                        quantity.setText("0" + currentAdvanceQty);
                    } else {
                        quantity.setText(currentAdvanceQty + "");
                    }
                    // An answer brought down to zero is no longer selected, so refreshPrice and
                    // validateAdvanceQuestions skip it from then on.
                    if (currentAdvanceQty == 0) {
                        item.getQuestions().get(questionPosition - 1).getAnswers().get(answerPosition).setAnsSelected(false);
                    } else {
                        item.getQuestions().get(questionPosition - 1).getAnswers().get(answerPosition).setAnsSelected(true);
                    }
                    // The item and question are marked selected and complete even after a
                    // decrement; for advance questions the validators judge by the summed
                    // quantities against min and max, not by these flags.
                    item.setItemSelected(true);
                    item.getQuestions().get(questionPosition - 1).setQuesSelected(true);
                    item.getQuestions().get(questionPosition - 1).getQuestionType().setRequiredComplete(true);
                    item.getQuestions().get(questionPosition - 1).getAnswers().get(answerPosition).setQuantity(currentAdvanceQty + "");

                    canAddToCart(item);
                    refreshPrice(AddToCartActivity.quantity);
                }
            });

            // Plus does nothing while canAddAdvance is false. Otherwise, the question total must
            // be below max, and the answer then rises by one unless it has reached max_repeat.
            // With max 3 and max_repeat 2, an answer already at 2 stays at 2. Once the answers sum
            // to 3, no answer can rise further.
            ivPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (canAddAdvance) {
                        int dyanamicViewId;
                        dyanamicViewId = parent.getId();
                        int questionPosition = (dyanamicViewId / 100);
                        int answerPosition = (dyanamicViewId % (questionPosition * 100));
                        int questionItemCount = 0;
                        for (int j = 0; j < item.getQuestions().get(questionPosition - 1).getAnswers().size(); j++) {
                            if (item.getQuestions().get(questionPosition - 1).getAnswers().get(j).getQuantity() != null) {
                                questionItemCount += Integer.parseInt(item.getQuestions().get(questionPosition - 1).getAnswers().get(j).getQuantity());
                            }
                        }
                        AppLogger.verbose("ivPlus questionItemCount " + questionItemCount);
                        // max is read with Integer.parseInt, so an advance question needs max as a
                        // whole-number string.
                        if (questionItemCount < Integer.parseInt(item.getQuestions().get(questionPosition - 1).getQuestionType().getMax())) {

                            TextView isRequired = toppingContainer.findViewById(toppingViewIds.get(questionPosition - 1));
                            int currentAdvanceQty = 0;
                            if (!TextUtils.isEmpty(item.getQuestions().get(questionPosition - 1).getAnswers().get(answerPosition).getQuantity())) {
                                currentAdvanceQty = Integer.parseInt(item.getQuestions().get(questionPosition - 1).getAnswers().get(answerPosition).getQuantity());
                            }
                            // An empty or missing max_repeat means there is no per-answer limit,
                            // and only the question max applies.
                            if (!TextUtils.isEmpty(questionType.getMax_repeat()) && questionType.getMax_repeat() != null && currentAdvanceQty >= Integer.parseInt(questionType.getMax_repeat())) {
                                currentAdvanceQty = Integer.parseInt(questionType.getMax_repeat());
                            } else {
                                currentAdvanceQty = (currentAdvanceQty + 1);
                                questionItemCount++;
                                isRequired.setText(questionItemCount + " / " + questionType.getMax());
                            }
                            if (currentAdvanceQty < 10) {
                                quantity.setText("0" + currentAdvanceQty);
                            } else {
                                quantity.setText(currentAdvanceQty + "");
                            }

                            item.setItemSelected(true);
                            item.getQuestions().get(questionPosition - 1).setQuesSelected(true);
                            item.getQuestions().get(questionPosition - 1).getAnswers().get(answerPosition).setAnsSelected(true);
                            item.getQuestions().get(questionPosition - 1).getQuestionType().setRequiredComplete(true);
                            // The new count is stored back as a string, the same form the sums
                            // above parse.
                            item.getQuestions().get(questionPosition - 1).getAnswers().get(answerPosition).setQuantity(currentAdvanceQty + "");
                            canAddToCart(item);
                            refreshPrice(AddToCartActivity.quantity);
                        }
                    }
                }
            });
            toppingContainer.addView(parent);
        }
    }

    @Override
    public void onClick(View v) {
        // The minus and plus views inside advance rows share the ivMinus and ivPlus ids, but they
        // carry their own listeners, so only the item quantity buttons bound in setupViews reach
        // these two cases.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivMinus:
                // The item quantity never goes below 1; tapping minus at 1 just redraws the count
                // and price.
                if (quantity > 1) {
                    quantity--;
                    refreshPrice(quantity);
                } else {
                    quantity = 1;
                    refreshPrice(quantity);
                    return;
                }
                break;

            case R.id.ivPlus:
                // There is no upper limit on the item quantity, and every increment lands above 1,
                // so the price is always refreshed.
                quantity++;
                if (quantity > 1) {
                    refreshPrice(quantity);
                }
                break;

            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.ivShare:
                // Shares the stored referral code, empty when unset, followed by the store listing
                // link as plain text through the system chooser.
                PreferenceStore appPrefs = BratalorApplication.getInstance().getPreferences();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, appPrefs.getString("referralCode", "") + "\n" + "https://play.google.com/store/apps/details?id=com.bratalor.orderingapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.app_name)));
                break;

            case R.id.llAddToCart:
                // Headers are recoloured first, so unanswered questions turn red even when the add
                // is refused.
                refreshQuestionColors(item);
                // An item from a different restaurant than the one tied to the cart goes to
                // showDifferentRestaurantDialog instead.
                if (isCartCompatible(restaurantId)) {
                    // can proceed if all question answered
                    if (canAddToCart(item)) {
                        // The chosen count is stored on the item as a string before saving, and
                        // RESULT_OK tells the caller that the cart changed.
                        item.setItemCount(quantity + "");
                        saveItemToCart(restaurantId, item);
                        setResult(Activity.RESULT_OK);
                        onBackPressed();
                    }
                } else {
                    showDifferentRestaurantDialog(item);
                }
                break;

            default:
                break;
        }
    }

    /**
     * An unset restaurant id means the cart holds no restaurant yet, so any restaurant is accepted.
     * Otherwise the restaurant ids must match, ignoring case.
     */
    private boolean isCartCompatible(String currentRestaurantId) {
        boolean isCompatible;
        String restaurantId = BratalorApplication.getInstance().getCartRestaurantId();
        if (restaurantId == null) {
            isCompatible = true;
        } else {
            if (restaurantId != null && currentRestaurantId.equalsIgnoreCase(restaurantId)) {
                isCompatible = true;
            } else {
                isCompatible = false;
            }
        }
        return isCompatible;
    }

    /**
     * The note is stored trimmed, and only when it is not blank. Saving records this restaurant in
     * the cart restaurant id, which isCartCompatible then checks for later items.
     */
    private void saveItemToCart(String restaurantId, Items items) {
        if (!TextUtils.isEmpty(noteInput.getText().toString().trim())) {
            items.setExtraNote(noteInput.getText().toString().trim());
        }
        items.setItemSelected(true);
        BratalorApplication.getInstance().getItems().add(items);
        BratalorApplication.getInstance().setCartRestaurantId(restaurantId);
    }

    /**
     * Offers two choices: empty the cart and start it over with this item, or cancel and leave
     * both the cart and this screen as they are.
     */
    private void showDifferentRestaurantDialog(final Items item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.title_different_restaurant);
        builder.setMessage(R.string.title_message_different_restaurant);
        builder.setPositiveButton(R.string.clear_cart_and_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cart is emptied and its restaurant id reset before saving, so the new item
                // starts a cart tied to this restaurant.
                BratalorApplication.getInstance().getItems().clear();
                BratalorApplication.getInstance().setCartRestaurantId(null);
                item.setItemCount(quantity + "");
                saveItemToCart(restaurantId, item);
                setResult(Activity.RESULT_OK);
                onBackPressed();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Posts the recalculation 100 ms later on the calling thread's looper, using count as it was
     * when posted. The total is (base price + extras) * count. Each selected single or multiple
     * answer adds its price once, and each selected advance answer adds price * quantity. For
     * example, base 25, a single answer at 5 and an advance answer at 3 with quantity 2 give (25 +
     * 5 + 6) * 2 = 72.
     */
    private void refreshPrice(final int count) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The count and the button caption are redrawn together with the total.
                quantityText.setText(count + "");
                addToCartText.setText(getString(R.string.add) + count + getString(R.string.to_cart));
                int extraPrice = 0;
                for (int i = 0; i < item.getQuestions().size(); i++) {
                    Questions questions = item.getQuestions().get(i);
                    for (Answers answers : questions.getAnswers()) {
                        // if on answer is selected get it
                        if (answers.isAnsSelected()) {
                            // if question not advance
                            if (!(questions.getQuestionType().getType().toLowerCase().trim().equalsIgnoreCase("advance"))) {
                                // if price found for answer add it
                                if (answers.getPrice() != null && !TextUtils.isEmpty(answers.getPrice())) {
                                    // Prices go through Integer.parseInt, so they must be
                                    // whole-number strings.
                                    extraPrice += Integer.parseInt(answers.getPrice());
                                }
                            }
                            // if question advance
                            else if ((questions.getQuestionType().getType().toLowerCase().trim().equalsIgnoreCase("advance"))) {
                                int answerPrice = 0, answerQuantity = 0, ansPrice = 0;
                                // if price found for answer add it
                                if (answers.getPrice() != null && !TextUtils.isEmpty(answers.getPrice())) {
                                    answerPrice = Integer.parseInt(answers.getPrice());
                                }
                                if (answers.getQuantity() != null && !TextUtils.isEmpty(answers.getQuantity())) {
                                    answerQuantity = Integer.parseInt(answers.getQuantity());
                                }
                                // An advance answer with zero price or zero quantity adds nothing.
                                if (answerQuantity != 0 && answerPrice != 0) {
                                    ansPrice = answerQuantity * answerPrice;
                                    extraPrice += ansPrice;
                                }
                            }
                        }

                    }
                }
                // Thousands separators are stripped, and the stripped string is written back into
                // the model, so "1,250" becomes "1250" on the item itself.
                item.setPrice(item.getPrice().replace(",", ""));
                int price = 0;
                if (extraPrice > 0) {
                    // When extraPrice is 0, the else branch gives the same base * count result.
                    price = ((Integer.parseInt(item.getPrice() + "") + extraPrice) * count);
                } else {
                    price = (Integer.parseInt("" + item.getPrice()) * count);
                }
                priceText.setText(AppUtils.formatNumber(AddToCartActivity.this, price + "") + getString(R.string.price_sign));
            }
        }, 100);
    }

    /**
     * Colours question header labels red or dark to show which questions still block the add. A
     * single question is matched to its label by comparing question ids with the Questions object
     * tagged on each label, and its label goes red while requiredComplete is false, whatever its
     * is_required value. For multiple questions, every multiple-question label is checked and goes
     * red when none of its answers is selected. Advance labels are not recoloured here.
     */
    private void refreshQuestionColors(Items item) {
        for (Questions questions : item.getQuestions()) {
            if (questions.getQuestionType().getType().toLowerCase().trim().equalsIgnoreCase("single")) {
                for (int i = 0; i < toppingViewIds.size(); i++) {
                    TextView isRequired = toppingContainer.findViewById(toppingViewIds.get(i));
                    // The tag is the Questions object set in addQuestionHeader.
                    Questions questionTemp = (Questions) isRequired.getTag();
                    if (!questions.getQuestionType().isRequiredComplete()) {
                        if (questionTemp.getQuestionsId().equalsIgnoreCase(questions.getQuestionsId())) {
                            isRequired.setBackgroundColor(ContextCompat.getColor(AddToCartActivity.this, R.color.color_red_light));
                        }
                    } else {
                        if (questionTemp.getQuestionsId().equalsIgnoreCase(questions.getQuestionsId())) {
                            isRequired.setBackgroundColor(ContextCompat.getColor(AddToCartActivity.this, R.color.color_black_light));
                        }
                    }
                }
            } else if (questions.getQuestionType().getType().toLowerCase().trim().equalsIgnoreCase("multiple")) {
                boolean isAnySelected;
                isAnySelected = false;
                for (int i = 0; i < toppingViewIds.size(); i++) {
                    isAnySelected = false;
                    TextView isRequired = toppingContainer.findViewById(toppingViewIds.get(i));
                    Questions questionTemp = (Questions) isRequired.getTag();
                    if (questionTemp.getQuestionType().getType().toLowerCase().trim().equalsIgnoreCase("multiple")) {
                        for (Answers answers : questionTemp.getAnswers()) {
                            if (answers.isAnsSelected()) {
                                isAnySelected = true;
                                isRequired.setBackgroundColor(ContextCompat.getColor(AddToCartActivity.this, R.color.color_black_light));
                                break;
                            }
                        }
                        if (!isAnySelected) {
                            isRequired.setBackgroundColor(ContextCompat.getColor(AddToCartActivity.this, R.color.color_red_light));
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes when every required single question, meaning is_required "true" or "1", has
     * requiredComplete set; optional single questions always pass. At the first incomplete
     * required one, it greys the add button and returns false. Each passing check sets the normal
     * colour, so with no single questions the colour stays as the advance validator left it.
     */
    private boolean validateSingleQuestions(Items item) {
        boolean isSingleValid = true;
        for (int i = 0; i <= item.getQuestions().size() - 1; i++) {
            Questions question = item.getQuestions().get(i);
            if (question.getQuestionType().getType().toLowerCase().trim().equalsIgnoreCase("single")) {
                if (question.getQuestionType().getIs_required() != null) {
                    if (((question.getQuestionType().getIs_required().toLowerCase()).trim().equalsIgnoreCase("true") || (question.getQuestionType().getIs_required()).trim().equalsIgnoreCase("1"))) {
                        if (!question.getQuestionType().isRequiredComplete()) {
                            addToCartButton.setBackground(ContextCompat.getDrawable(AddToCartActivity.this, R.color.color_gray_dark));
                            return false;
                        } else {
                            addToCartButton.setBackground(ContextCompat.getDrawable(AddToCartActivity.this, R.color.colorNormalButton));
                            isSingleValid = true;
                        }
                    } else {
                        addToCartButton.setBackground(ContextCompat.getDrawable(AddToCartActivity.this, R.color.colorNormalButton));
                        isSingleValid = true;
                    }
                } else {
                    // No required flag: optional, as its header shows.
                    addToCartButton.setBackground(ContextCompat.getDrawable(AddToCartActivity.this, R.color.colorNormalButton));
                    isSingleValid = true;
                }

            }
        }
        return isSingleValid;
    }

    /**
     * Every multiple question needs at least one selected answer, whether or not it is marked
     * required. The first one with none greys the add button and returns false; otherwise, each
     * selection found sets the normal colour.
     */
    private boolean validateMultipleQuestions(Items item) {
        boolean isMultipleValid = true;
        for (int i = 0; i <= item.getQuestions().size() - 1; i++) {
            Questions question = item.getQuestions().get(i);
            if (question.getQuestionType().getType().toLowerCase().trim().equalsIgnoreCase("multiple")) {
                isMultipleValid = false;
                for (Answers answers : question.getAnswers()) {
                    if (answers.isAnsSelected()) {
                        addToCartButton.setBackground(ContextCompat.getDrawable(AddToCartActivity.this, R.color.colorNormalButton));
                        isMultipleValid = true;
                    }
                }
                if (!isMultipleValid) {
                    addToCartButton.setBackground(ContextCompat.getDrawable(AddToCartActivity.this, R.color.color_gray_dark));
                    return isMultipleValid;
                }
            }
        }
        return isMultipleValid;
    }

    /**
     * For each advance question, sums the quantities of its selected answers. A total at or above
     * max passes and turns canAddAdvance off, so plus buttons stop. A total at or above min passes
     * and turns plus back on. Anything less greys the button and returns false at once. With min 1
     * and max 3: total 0 fails, 2 passes, and 3 passes and blocks plus.
     */
    private boolean validateAdvanceQuestions(Items item) {
        boolean isAdvanceValid = true;
        for (int i = 0; i <= item.getQuestions().size() - 1; i++) {
            Questions question = item.getQuestions().get(i);
            if (question.getQuestionType().getType().toLowerCase().trim().equalsIgnoreCase("advance")) {
                // The static sums restart for each question, so each advance question is judged
                // only on its own answers; both hold the same total.
                advanceTotal = 0;
                advanceCount = 0;
                for (Answers answers : question.getAnswers()) {
                    if (answers.isAnsSelected()) {
                        if (answers.getQuantity() != null && !TextUtils.isEmpty(answers.getQuantity())) {
                            advanceTotal += Integer.parseInt(answers.getQuantity() + "");
                            advanceCount += Integer.parseInt(answers.getQuantity() + "");

                        }
                    }
                }
                // if quantity greater or equal to max then stop
                if (!TextUtils.isEmpty(question.getQuestionType().getMax()) && question.getQuestionType().getMax() != null &&
                        advanceTotal >= Integer.parseInt(question.getQuestionType().getMax() + "")) {
                    isAdvanceValid = true;
                    canAddAdvance = false;
                    addToCartButton.setBackground(ContextCompat.getDrawable(AddToCartActivity.this, R.color.colorNormalButton));
                } else {
                    // An empty or missing min never passes this test, so such a question passes
                    // only once its total reaches max. isEmpty is checked first, so null never
                    // reaches parseInt.
                    if (!TextUtils.isEmpty(question.getQuestionType().getMin()) && question.getQuestionType().getMin() != null &&
                            advanceCount >= Integer.parseInt(question.getQuestionType().getMin() + "")) {
                        canAddAdvance = true;
                        isAdvanceValid = true;
                        addToCartButton.setBackground(ContextCompat.getDrawable(AddToCartActivity.this, R.color.colorNormalButton));

                    } else {
                        canAddAdvance = true;
                        isAdvanceValid = false;
                        addToCartButton.setBackground(ContextCompat.getDrawable(AddToCartActivity.this, R.color.color_gray_dark));
                        // A later question that passes must not hide this failure.
                        return isAdvanceValid;
                    }
                }
            }
        }
        return isAdvanceValid;
    }

    /**
     * Runs the advance, single and multiple validators in that order and stops at the first
     * failure. The add button's colour therefore comes from the first failing group, or from the
     * last validator when all pass. It is called after every selection change as well as on add,
     * because the advance validator also updates canAddAdvance.
     */
    private boolean canAddToCart(Items item) {
        boolean isAdvanceValid = validateAdvanceQuestions(item);
        if (!isAdvanceValid) {
            return false;
        }
        boolean isSingleValid = validateSingleQuestions(item);
        if (!isSingleValid) {
            return false;
        }
        boolean isMultipleValid = validateMultipleQuestions(item);
        if (!isMultipleValid) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
