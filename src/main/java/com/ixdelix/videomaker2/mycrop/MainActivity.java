/*
 * Runs the home screen: a navigation drawer, a crop button, a creations button, a banner ad view
 * and an exit dialog that asks for a store rating. Both buttons play a bounce animation and act
 * only when it ends. Each action first checks the storage permissions; if they are missing, it
 * records itself in pendingAction and asks for them, so onRequestPermissionsResult can resume it.
 * A video chosen in the document picker comes back through onActivityResult, becomes a file path
 * and goes to MuteActivity. Whether the user already chose to rate is kept in the default shared
 * preferences under "rate".
 */
package com.ixdelix.videomaker2.mycrop;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixdelix.videomaker2.FilePathUtil;
import com.ixdelix.videomaker2.MyCreations;
import com.ixdelix.videomaker2.R;
import com.ixdelix.videomaker2.audio_changer.MuteActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.net.URISyntaxException;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener{

    private ImageView navigationIcon;
    private ImageButton cropButton, creationsButton;

    /**
     * The action to resume once permissions are granted: the mode passed to openVideoPicker, 9 for
     * the creations list, or 0 (the initial value) for nothing.
     */
    private int pendingAction;
    /**
     * Mode values that openVideoPicker stores in pendingAction. The picker result never reads
     * them, so every picked video goes to the same screen.
     */
    public int cropMode = 1, trimMode = 2;
    public int muteMode = 3;

    /**
     * Created in onCreate and used by the exit dialog to save the rating choice, so onBackPressed
     * relies on onCreate having run.
     */
    private SharedPreferences.Editor editor;
    /**
     * Read from the "rate" preference in onCreate. Once it is true, back press finishes without
     * the dialog.
     */
    private boolean isRate;
    private SharedPreferences settings;

   private Dialog exitAlertDialog;

    /**
     * True only when an active network exists and reports connected. getActiveNetworkInfo gives
     * null when there is no network, which counts as offline.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return (networkInfo != null && networkInfo.isConnected());
    }
    private DrawerLayout drawerLayout;
    /**
     * Asks for write and read storage together under request code 333. The answer arrives in
     * onRequestPermissionsResult, which reads the results in this same order.
     */
    private void requestStoragePermission() {

            /* Request Storage Permissions */
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 333
        );
    }

    /* Ad loading hook, currently does nothing */
    private void loadAds() {

    }

    /* Click to select a video with the document picker */
    public void openVideoPicker(View view, final int i) {
        // The action runs in onAnimationEnd, so the bounce plays out before the picker or the
        // permission prompt covers the screen.
        Animation bounce = AnimationUtils.loadAnimation(this, R.anim.btn_bounce);

        bounce.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // i is stored before the permission check, so a grant given later can reopen the
                // picker.
                pendingAction = i;
                if (hasStoragePermission()) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("video/*");
                    // Request code 111 is the only one onActivityResult accepts.
                    startActivityForResult(intent, 111);
                } else {
                    requestStoragePermission();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // With a null view the animation never starts and its listener never fires, so nothing
        // happens.
        if (view != null) {
            view.startAnimation(bounce);
        }
    }


    /* Navigation Drawer */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Closes the drawer at once, without animation, before running the chosen item.
        drawerLayout.closeDrawer(Gravity.LEFT, false);

        // Every id, including unknown ones, ends by returning true, which shows the item as
        // selected.
        switch (item.getItemId()) {
            case R.id.menu_Creations:
                // Passing null skips the bounce and opens the creations list, or asks for
                // permission, straight away.
                goToCreatios(null);
                break;

            case R.id.menu_share:
                shareApp();
                break;

            case R.id.menu_rate:
                rateApp();
                break;

            case R.id.menu_more:
                openDeveloperPage();
                break;
        }
        return true;

    }
    /* Click to open the saved creations */
    public void goToCreatios(View view) {

        Animation bounce = AnimationUtils.loadAnimation(this, R.anim.btn_bounce);

        bounce.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pendingAction = 9;
                if (hasStoragePermission()) {
                    Intent intent = new Intent(MainActivity.this, MyCreations.class);
                    startActivity(intent);
                } else {
                    requestStoragePermission();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The drawer path calls with null, so the same check and launch run directly.
        // pendingAction is 9 in both branches, so a grant opens the creations list.
        if (view != null) {
            view.startAnimation(bounce);
        } else {
            pendingAction = 9;
            if (hasStoragePermission()) {
                Intent intent = new Intent(MainActivity.this, MyCreations.class);
                startActivity(intent);
            } else {
                requestStoragePermission();
            }
        }
    }

    /* Click to Share My App */
    public void shareApp() {
        // The subject comes from share_title and the text joins the prefix and content strings.
        // The chooser is titled with the activity title.
        String shareBody = getString(R.string.share_title);
        String prefix = getString(R.string.share_text_prefix);
        String sharetitle = getString(R.string.share_text_content);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, prefix + sharetitle);
        startActivity(Intent.createChooser(sharingIntent, getTitle()));
    }

    /* Click to open the developer page in the store */
    public void openDeveloperPage() {
        // Opens the developer's store listing through an ACTION_VIEW web link.
        Intent developerPage = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=MYME+CREATIONS"));
        startActivity(developerPage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only code 111 with data goes on. Any other request code, a cancelled picker, and a pick
        // with no file path (null or URISyntaxException) show the failure toast.
        if (requestCode == 111 && data != null) {
            Uri uri = data.getData();
            String uriPath = null;
            try {
                uriPath = FilePathUtil.getPath(this, uri);
            } catch (URISyntaxException e) {
                System.out.println("zcc.................");
                e.printStackTrace();
            }
            if (uriPath != null) {
                // MuteActivity receives the path as "path" and the fixed type "AChange", whatever
                // mode started the pick.
                Intent intent = new Intent(this, MuteActivity.class);
                intent.putExtra("type", "AChange");

                intent.putExtra("path", uriPath);

                startActivity(intent);
            } else
                Toast.makeText(getApplicationContext(), "Failed to select video", Toast.LENGTH_LONG).show();

        } else
            Toast.makeText(getApplicationContext(), "Failed to select video", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // The dialog uses the c_deletornot layout. The button with id cancel closes the app; the
        // button with id delete opens the store page and saves the rating flag.
        if (!isRate) {
            exitAlertDialog = new Dialog(MainActivity.this, R.style.CustomDialog);
            exitAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitAlertDialog.setContentView(R.layout.c_deletornot);

            ColorDrawable colorDrawable
                    = new ColorDrawable(ContextCompat.getColor(this, R.color.transparentDeep));
            exitAlertDialog.getWindow().setBackgroundDrawable(colorDrawable);

            LinearLayout cardviewlayout = (LinearLayout) exitAlertDialog.findViewById(R.id.cardviewlayout);
            TextView textView_dialog = (TextView) exitAlertDialog.findViewById(R.id.textview_dialog);
            Button textview_cancel = (Button) exitAlertDialog.findViewById(R.id.cancel);
            Button textview_delete = (Button) exitAlertDialog.findViewById(R.id.delete);
            textview_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (exitAlertDialog.isShowing())
                        exitAlertDialog.dismiss();
                    // Finishing here exits without setting the flag, so the dialog appears again
                    // next time.
                    finish();
                }
            });
            textview_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (exitAlertDialog.isShowing())
                        exitAlertDialog.dismiss();

                    Uri uri = Uri.parse("market://details?id=com.ixdelix.videomaker2");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);
                    System.gc();
                    Runtime.getRuntime().gc();
                    // commit writes the flag synchronously. isRate is set as well, so a further
                    // back press in this session finishes straight away.
                    editor.putBoolean("rate", true);
                    editor.commit();
                    isRate = true;
                }
            });
            exitAlertDialog.show();

        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Storage access is asked for on every create. pendingAction is still 0 here, so granting
        // only returns in onRequestPermissionsResult.
        setContentView(R.layout.c_activity_tabs);

        // Request Storage Permission
        requestStoragePermission();


        System.out.println("dvchjsc    22222   "+checkInternetConnection());
        // The preferences and editor must exist before onBackPressed uses the editor.
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        editor = settings.edit();
        isRate = settings.getBoolean("rate", false);
        /* start loading banner ad */
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // When offline the banner is hidden; when online it is shown and loadAds runs. The ad
        // request below is built and loaded in both cases.
        if (!checkInternetConnection()){
            mAdView.setVisibility(View.GONE);
        }
        else {
            mAdView.setVisibility(View.VISIBLE);
            loadAds();
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);





        // This activity is the drawer listener. drawerLayout is assigned here, before any click
        // can reach onNavigationItemSelected or the icon.
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationIcon = (ImageView) findViewById(R.id.navigation_icon);
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        /* Crop Button */
        cropButton = (ImageButton) findViewById(R.id.img_btn_crop);
        // The crop button always passes cropMode (1) as the pending action.
        cropButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openVideoPicker(v, cropMode);
            }
        });

        /* Creations Button */
        creationsButton = (ImageButton) findViewById(R.id.img_btn_creations);
        creationsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToCreatios(v);
            }
        });



        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // One fifth of the screen height, e.g. 1920 px gives 384 px, built into full-width
        // LinearLayout parameters.
        int height = displayMetrics.heightPixels / 5;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                height);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 333 matches requestStoragePermission. Index 0 is write and index 1 is read, the order
        // the permissions were requested in.
        if (requestCode == 333) {
            if (grantResults.length > 0) {
                boolean writeStoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean readStoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                /* Resume the action that asked for the permissions */
                if (writeStoragePermission && readStoragePermission) {
                    // 9 resumes the creations list and 0 means no button asked. Any other value
                    // reopens the video picker with code 111.
                    if (pendingAction == 9) {
                        startActivity(new Intent(this, MyCreations.class));
                        return;
                    } else if (pendingAction == 0) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("video/*");
                    startActivityForResult(intent, 111);
                    return;
                }
            }
            // A denial or empty result asks again while the system can still show the prompt; after
            // "don't ask again" the request would be refused at once, so only the toast remains.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestStoragePermission();
            }
            // The toast shows after every denial or empty result, whether or not the request was
            // repeated.
            Toast.makeText(this, "Please Allow the permissions", Toast.LENGTH_SHORT).show();
        }
    }

    public void rateApp() {
        // The market scheme needs a store app. If starting it throws, the https store page is
        // tried instead.
        try {
            Uri uri = Uri.parse("market://details?id=com.ixdelix.videomaker2");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        } catch (Exception e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.ixdelix.videomaker2");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
    }

    /**
     * Both the write and the read permission must be granted.
     */
    public boolean hasStoragePermission() {
        // Every button action calls this before launching and falls back to
        // requestStoragePermission when it is false.
        int writeStorage = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStorage = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return writeStorage == PackageManager.PERMISSION_GRANTED && readStorage == PackageManager.PERMISSION_GRANTED;
    }



}
