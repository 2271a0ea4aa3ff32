package com.elvatec.chatfind.ui.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.exceptions.AWSApiErrorUtils;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.posts.PostProduct;
import com.elvatec.chatfind.api.services.PostsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Buy-now step of post creation. The post ("SellProductsActivityBundleData", already stored
 * locally by the post screen) gets its product: code, price, stock and description. Saving sends
 * the post to the server, created or updated, and then offers the invite steps as the post screen
 * does after an ordinary save.
 */
public class SellProductsActivity extends AppCompatActivity {

    private Post mPost;
    private EditText mSku;
    private EditText mPrice;
    private EditText mStock;
    private EditText mDescription;
    private ProgressDialog mProgressDialog;
    private PostsService mPostService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_products);

        mPost = (Post) getIntent().getSerializableExtra("SellProductsActivityBundleData");
        mPostService = ApiEndpointClient.getInstance("posts").create(PostsService.class);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.buy_now_button_Text);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (mPost == null) {
            finish();
            return;
        }

        mSku = (EditText) findViewById(R.id.product_sku);
        mPrice = (EditText) findViewById(R.id.product_price);
        mStock = (EditText) findViewById(R.id.product_stock);
        mDescription = (EditText) findViewById(R.id.product_description);
        ((TextView) findViewById(R.id.post_title)).setText(mPost.getTitle());

        // The post screen fills the first product and its first variation from its code and price
        // fields; those are the starting values here.
        PostProduct product = firstProduct();
        mSku.setText(product.getCustomproductsku());
        PostProduct.PostProductTypeVariation variation = firstVariation(product);
        mPrice.setText(variation.getAmountinusd());
        mStock.setText(String.valueOf(Math.max(variation.getStockquantity(), 1)));
        mDescription.setText(mPost.getTitle());

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Saving post");

        findViewById(R.id.sell_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (applyProduct()) {
                    savePostOnServer();
                }
            }
        });
    }

    private PostProduct firstProduct() {
        if (mPost.getProducts() == null || mPost.getProducts().length == 0 || mPost.getProducts()[0] == null) {
            mPost.setProducts(new PostProduct[]{new PostProduct()});
        }
        return mPost.getProducts()[0];
    }

    private PostProduct.PostProductTypeVariation firstVariation(PostProduct product) {
        if (product.getTypevariations() == null || product.getTypevariations().length == 0 || product.getTypevariations()[0] == null) {
            product.setTypevariations(new PostProduct.PostProductTypeVariation[]{new PostProduct.PostProductTypeVariation()});
        }
        return product.getTypevariations()[0];
    }

    /**
     * Copies the fields into the post's product; false, with a message, when the price or stock is
     * not a positive number.
     */
    private boolean applyProduct() {
        String price = mPrice.getText().toString().trim();
        String stock = mStock.getText().toString().trim();
        long stockQuantity;
        try {
            if (Double.parseDouble(price) <= 0) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.payments_pricegreaterthanzero, Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            stockQuantity = Long.parseLong(stock);
            if (stockQuantity <= 0) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Enter how many you have in stock", Toast.LENGTH_SHORT).show();
            return false;
        }

        PostProduct product = firstProduct();
        if (!TextUtils.isEmpty(mSku.getText().toString().trim())) {
            product.setCustomproductsku(mSku.getText().toString().trim());
        }
        PostProduct.PostProductTypeVariation variation = firstVariation(product);
        variation.setAmountinusd(price);
        variation.setStockquantity(stockQuantity);
        String description = mDescription.getText().toString().trim();
        variation.setDescription(TextUtils.isEmpty(description) ? mPost.getTitle() : description);
        return true;
    }

    private void savePostOnServer() {
        mProgressDialog.show();
        if (!TextUtils.isEmpty(mPost.getPostId())) {
            mPostService.postUpdate(mPost).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    closeProgressDialog();
                    if (response.isSuccessful()) {
                        onPostSaved(mPost);
                    } else {
                        AWSApiErrorUtils.parseError(response);
                        onSaveFailed();
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    closeProgressDialog();
                    onSaveFailed();
                }
            });
        } else {
            mPostService.postCreate(mPost).enqueue(new Callback<Post>() {
                @Override
                public void onResponse(Call<Post> call, Response<Post> response) {
                    closeProgressDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        onPostSaved(response.body());
                    } else {
                        AWSApiErrorUtils.parseError(response);
                        onSaveFailed();
                    }
                }

                @Override
                public void onFailure(Call<Post> call, Throwable t) {
                    closeProgressDialog();
                    onSaveFailed();
                }
            });
        }
    }

    /**
     * Updates the locally stored post (matched by its reference) with the server id and the
     * product, then opens the invite steps for the posting account.
     */
    private void onPostSaved(final Post savedPost) {
        final String products = new Gson().toJson(mPost.getProducts());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("posts_postid", savedPost.getPostId());
                values.put("posts_createdtimestamp", savedPost.getCreatedTimestamp());
                values.put("posts_products", products);
                ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.POSTS_CONTENT_URI, values,
                        "posts_reference= ?", new String[]{mPost.getCustomArguments()});
            }
        }).start();
        Toast.makeText(ChatFindApplication.getContext(), "Post Saved!!", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(this, PostInviteActivity.class);
        intent.putExtra("posterName", mPost.getAssociateAccountName());
        intent.putExtra("posterID", mPost.getAssociateAccountId());
        intent.putExtra("posterType", mPost.getAssociateAccountId().equals(mPost.getPostedByAccountId()) ? "personal" : "business");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void onSaveFailed() {
        Toast.makeText(this, "Could not save the post, try again", Toast.LENGTH_SHORT).show();
    }

    private void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
