/*
 * Lets the user create or update a single page made of a name and an optional image. onCreate sets
 * up image display options and starts GetPageDetails, which fetches the user's existing page and,
 * if one exists, fills in the name, relabels the button and loads the logo. Picking an image goes
 * out through a content chooser, and onActivityResult scales the result into the bitmap field. The
 * create button then Base64-encodes that bitmap and hands it, with the name, to CreateNewPage,
 * which posts both as JSON. Both tasks write to views inflated in onCreateView, always through
 * runOnUiThread.
 */
package com.ralralix.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.ralralix.AppContext;
import com.ralralix.R;
import com.ralralix.SharedPrefUtil;
import com.ralralix.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCreatePage extends Fragment {

    /**
     * Request code for the image chooser, matched in onActivityResult to tell its result apart
     * from any other.
     */
    int ADD_PAGE_IMAGE_REQUEST = 1234;

    private ImageView addPageImageView;
    private Button createNewPageButton;
    private EditText pageNameInput;
    private FloatingActionButton addImageButton;
    /**
     * Stays null until the user picks an image, so creating a page without one sends a null logo
     * string.
     */
    private Bitmap bitmap;
    private ImageLoader imageLoader;
    private ProgressBar progressBar;
    private SharedPrefUtil sharedPrefUtil;
    private DisplayImageOptions options;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("Create New Page");
        sharedPrefUtil = new SharedPrefUtil(getActivity());
        imageLoader = AppContext.imageLoader;
        setHasOptionsMenu(true);
        AppContext.getInstance().initImageLoader(getActivity());

        // RGB_565 stores 2 bytes per pixel, and IN_SAMPLE_INT decodes at an integer downsampling
        // factor, keeping loaded logos small in memory.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Runs once per fragment creation, so an existing page is prefilled before the user edits
        // it.
        new GetPageDetails().execute();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_create_new_page,container,false);
        addPageImageView = (ImageView) fragmentView.findViewById(R.id.pageImageView);
        createNewPageButton = (Button) fragmentView.findViewById(R.id.createPageButton);
        pageNameInput = (EditText) fragmentView.findViewById(R.id.pageNameInput);
        addImageButton = (FloatingActionButton) fragmentView.findViewById(R.id.addPageImageButton);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
        getActivity().setTitle("Create New Page");

        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addImage = new Intent(Intent.ACTION_GET_CONTENT);
                addImage.setType("image/*");
                startActivityForResult(addImage,ADD_PAGE_IMAGE_REQUEST);
            }
        });

        createNewPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty name is rejected; a name made only of spaces still passes.
                if (pageNameInput.getText().toString().length() == 0){
                    Utils.toastS(getActivity(),"Enter A Valid Page Name");
                }else {
                    // Name and image are captured at click time, so later edits do not affect a
                    // task already started.
                    new CreateNewPage(pageNameInput.getText().toString(),getStringImage(bitmap)).execute();
                }
            }
        });

        return fragmentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must hold; a cancelled chooser or a result with no URI leaves the
        // current bitmap and preview unchanged.
        if (requestCode == ADD_PAGE_IMAGE_REQUEST && resultCode==Activity.RESULT_OK && data != null && data.getData() != null){
            Uri imagePath = data.getData();
            try {
                Bitmap sourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imagePath);
                BitmapDrawable drawable = new BitmapDrawable(getResources(),sourceBitmap);
                // scale to 256 px wide, keeping the aspect ratio
                final int w = 256;
                // Height keeps the aspect ratio: a 1024x768 source gives 256 / 1024.0 = 0.25, so h
                // = 192. The double cast prevents integer division, which would give 0 for any
                // source wider than 256.
                final int h = (int)(drawable.getBitmap().getHeight() * (w / (double)drawable.getBitmap().getWidth()));
                bitmap = drawable.getBitmap();
                // The true flag turns on bilinear filtering while scaling.
                bitmap = Bitmap.createScaledBitmap(bitmap,w,h,true);
                addPageImageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                // If the URI cannot be read, bitmap keeps whatever image was picked before.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a null bitmap; otherwise it compresses to JPEG at quality 100 and
     * Base64-encodes the bytes. With Base64.DEFAULT, the output includes line breaks.
     */
    public String getStringImage(Bitmap bmp){
        String encodedImage = null;
        if (bmp != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        }
        return encodedImage;
    }



    /**
     * Posts the page name, the logo string and the stored user ID to the server, with a progress
     * dialog shown for the whole request.
     */
    protected class CreateNewPage extends AsyncTask<String,Void,Void>{

        MaterialDialog progressDialog;
        Activity activity;
        String pageName;
        String base64PageImage;

        public CreateNewPage(String pageName, String base64PageImage) {
            this.pageName = pageName;
            this.base64PageImage = base64PageImage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The activity is captured here on the UI thread so doInBackground can post toasts and
            // view updates to it.
            activity = getActivity();
            progressDialog = new MaterialDialog.Builder(getActivity())
                    .progress(true, 100)
                    .content("Creating New Page")
                    .build();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            String requestUrl = "http://www.pageserver.example/pageinfo.php";
            JSONObject jsonObject = new JSONObject();

            try {
                // The ID is turned into a string by concatenation.
                jsonObject.put("userID",""+ sharedPrefUtil.getUserInfo().getId());
                jsonObject.put("pageName",pageName);
                // When the image string is null, JSONObject.put removes the key, so the request
                // carries no pageLogo field.
                jsonObject.put("pageLogo",base64PageImage);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            String response = Utils.postObject(requestUrl,jsonObject);

            try {
                // If the reply is not valid JSON, jsonObject still holds the request object, which
                // has no status key, so the error branch below runs.
                jsonObject = new JSONObject(response);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // Any reply that has a status key counts as success, whatever the key's value.
            if(!jsonObject.has("status")){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.toastS(activity,"Connection Error .. Try Again");
                    }
                });
            }else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The relabel matches what GetPageDetails shows for an existing page,
                        // since a second press sends the same request again.
                        createNewPageButton.setText("Update Page");
                        Utils.toastS(activity, "Page Created SuccessFully");
                    }
                });
            }

            Log.d("PAGE SUBMIT","Res is: "+response);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after doInBackground returns, so the dialog closes whether the
            // request succeeded or not.
            progressDialog.cancel();
        }
    }








    /**
     * Loads the user's existing page, if any, behind a dialog the user cannot dismiss, and fills
     * the form from it.
     */
    protected class GetPageDetails extends AsyncTask<String,Void,Void>{

        MaterialDialog progressDialog;
        Activity activity;

        public GetPageDetails() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity = getActivity();
            progressDialog = new MaterialDialog.Builder(getActivity())
                    .progress(true, 100)
                    .content("Checking...")
                    .cancelable(false)
                    .build();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // The user ID goes in the query string; a null response skips all parsing below.
            String requestUrl = "http://www.pageserver.example/getpageinfo.php?userID="+sharedPrefUtil.getUserInfo().getId();
            String response = Utils.getStringFromUrl(requestUrl);

            if (response != null){
                // The empty-array default means a parse failure makes getJSONObject(0) throw,
                // which the catch below absorbs, leaving the form blank.
                JSONArray resultArray = new JSONArray();
                try {
                    resultArray = new JSONArray(response);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                try {
                    // Only the first element is read; a first entry without pageName is treated as
                    // no existing page.
                    if(resultArray.getJSONObject(0).has("pageName")) {
                        final String pageName = resultArray.getJSONObject(0).getString("pageName");
                        // If pageLogo is missing, getString throws, and the form is left untouched
                        // because the UI update below never runs.
                        final String pageLogo = resultArray.getJSONObject(0).getString("pageLogo");

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pageNameInput.setText(""+pageName);
                                createNewPageButton.setText("Update Page");
                                // pageLogo is used directly as the image URI, and the listener
                                // shows the progress bar only while loading.
                                imageLoader.displayImage(pageLogo, addPageImageView, options, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        progressBar.setVisibility(View.GONE);
                                        // Once the logo is shown, it is dropped from both the
                                        // memory and disk caches, so a later load of the same URI
                                        // fetches it again from the network.
                                        MemoryCacheUtils.removeFromCache(pageLogo, ImageLoader.getInstance().getMemoryCache());
                                        DiskCacheUtils.removeFromCache(pageLogo, ImageLoader.getInstance().getDiskCache());
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Closing the non-cancelable dialog here is the only way it goes away, and it happens
            // whether or not the fetch found a page.
            progressDialog.cancel();
        }
    }

}
