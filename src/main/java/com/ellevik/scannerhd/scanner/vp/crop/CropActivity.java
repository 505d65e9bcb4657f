/*
 * Hosts the crop screen. The static launcher packs the single/batch mode, capture mode and
 * remaining page count into a bundle, and onCreate reads them back together with "from_type",
 * which the launcher never sets, so it reads as 0. onCreate then builds a CropFragment, hands it
 * to a new CropPresenterImpl and adds it to the content layout. Closing the screen slides it out
 * to the right.
 */
package com.ellevik.scannerhd.scanner.vp.crop;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.dataholder.UsePDDBaseActivity;

import app.crop.CropPresenterImpl;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;

public class CropActivity extends UsePDDBaseActivity {
  private CropPresenterImpl cropController;

  /**
   * The keys written here must match those read in onCreate, and a missing extra reads back as 0.
   */
  public static void startCropActivity(Context context, int singleBatchMode, int captureMode, int remindPageCount) {
    Bundle bundle = new Bundle();
    bundle.putInt("single_batch_mode_key", singleBatchMode);
    bundle.putInt("param_capture_mode", captureMode);
    bundle.putInt("param_remind_page_count", remindPageCount);
    ActivityLauncher.start(context, CropActivity.class, bundle);
  }

  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(0, R.anim.out_to_right);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // These status bar fields are assigned before super.onCreate so they are already set when the
    // base activity's onCreate runs.
    transparentStatus = true;
    translucentStatusBar = true;
    statusBarColor = R.color.scanner_black_1c1c1c;
    currentStatusColor = R.color.black;
    super.onCreate(savedInstanceState);
    int fromType = getIntent().getIntExtra("from_type", 0);
    int singleBatchMode = getIntent().getIntExtra("single_batch_mode_key", 0);
    int captureMode = getIntent().getIntExtra("param_capture_mode", 0);
    int remindPageCount = getIntent().getIntExtra("param_remind_page_count", 0);
    CropFragment cropFragment = CropFragment.newInstance();
    cropController = new CropPresenterImpl(cropFragment, fromType, singleBatchMode, captureMode, remindPageCount);
    FragmentUtils.addFragment(getSupportFragmentManager(), cropFragment, R.id.contentLayout);
  }
}
