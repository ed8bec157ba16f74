package com.norvetra.hero.mask.photo.editor.linamakram.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.R;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.Brusheffect.BrushLoader;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.FileUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.sticker.StickerView;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.touch.LockTouchListener;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.touch.StickerTouchCallback;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.filter.ColorFilterUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.dialog.AlertDialogManager;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.response.ServerResponse;
import com.norvetra.hero.mask.photo.editor.linamakram.adapter.BrushAdapter;
import com.norvetra.hero.mask.photo.editor.linamakram.adapter.EffectAdapter;
import com.norvetra.hero.mask.photo.editor.linamakram.model.NameFlag;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * All views, bitmaps and flags live on this one activity instance, and every callback below runs
 * on the UI thread apart from the AsyncTask background methods.
 */
public class MagicActivity extends AdBaseActivity {

	ImageLoader imageLoader;

	RelativeLayout mainFrame;
	ImageView backgroundImage;
	RelativeLayout canvasView;
	LinearLayout bottomMenu;

	ImageView cropButton;
	ImageView addPhotoButton;
	ImageView emojiButton;
	ImageView textButton;
	ImageView emojiRemoveButton;
	ImageView effectButton;
	ImageView saveButton;

	ImageView lockButton;
	ImageView adjustButton;
	ImageView magicBrushButton;

	LinearLayout brightnessLayout;
	LinearLayout contrastLayout;
	LinearLayout saturationLayout;
	LinearLayout exposureLayout;
	LinearLayout hueLayout;
	LinearLayout tempLayout;

	View brightnessIndicator;
	View contrastIndicator;
	View saturationIndicator;
	View exposureIndicator;
	View hueIndicator;
	View tempIndicator;

	HorizontalScrollView filterScrollView;

	ImageView tempIcon;
	ImageView hueIcon;
	ImageView cancelIcon;
	ImageView saveEffectIcon;
	ImageView backIcon;
	ColorSeekBar tempSeekBar;
	SeekBar adjustSeekBar;
	LinearLayout adjustSeekBarLayout;
	LinearLayout bottomViewColor;

	ImageView brightnessButton;
	ImageView contrastButton;

	ImageView saturationButton;
	ImageView exposureButton;

	private LinearLayout effectsHorizontal;
	private LinearLayout adjustLayout;
	private LinearLayout brushLayout;
	private LinearLayout brushDeleteLayout;
	private LinearLayout brushUndoLayout;
	private LinearLayout brushDoneLayout;
	private LinearLayout brushEffectsHorizontal;

	private RecyclerView effectsRecycler;
	private RecyclerView brushEffectsRecycler;

	UpdateReceiver updateReceiver;
	private StickerView selectedSticker;
	private Bitmap originalBitmap;
	private Bitmap currentBitmap;

	private GPUImageLookupFilter gpuFilter;
	private GPUImage gpuFilterHelper;

	private OverlayBrushView brushOverlay;
	private BrushLoader brushLoader;

	/**
	 * Used only as the log tag for this class's messages.
	 */
	private String tag = getClass().getSimpleName();
	private AlertDialogManager dialogHelper = new AlertDialogManager();
	File pickedImageFile;
	private String imagePath;
	/**
	 * While true the background image has no touch listener; the lock button toggles this and
	 * attaches or removes a LockTouchListener that wraps touchListener.
	 */
	boolean lockEnabled = true;

	/**
	 * Set right after loadFilterThumbs starts its task, so later taps on the effect button only
	 * toggle the panel and do not rebuild the list.
	 */
	private boolean effectsLoaded = false;

	/**
	 * One listener serves every clickable view; each branch below is picked by comparing v with a
	 * stored view reference, so a view bound in findViews without being compared here does
	 * nothing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			showInterstitialAd();
			rotateAd();

			// If storage permission is missing, the permission request is made and the whole click
			// is dropped, so the user has to tap again once it is granted.
			boolean permissionMissing = false;
			if (!hasStoragePermission()) {
				permissionMissing = true;
				requestStoragePermission(AppConstants.STORAGE_PERMISSION);
			}

			if (!permissionMissing) {

				// Takes the selected sticker out of edit mode before any action, so its edit
				// handles are not left showing on whatever the next action opens or captures.
				clearEditState();
				if (v == cropButton) {
					adjustLayout.setVisibility(View.GONE);
					brushLayout.setVisibility(View.GONE);
					try {
						if (effectsHorizontal.getVisibility() == View.VISIBLE) {
							hideView(effectsHorizontal);
						}
						// Cropping only proceeds when pickedImageFile exists; otherwise
						// cropCurrentImage shows a toast instead.
						cropCurrentImage();
					} catch (Exception e) {
						Logger.logException(e);
					}
				} else if (v == addPhotoButton) {
					try {
						if (effectsHorizontal.getVisibility() == View.VISIBLE) {
							hideView(effectsHorizontal);
						}
						pickImage();
					} catch (Exception e) {
						Logger.logException(e);
					}
				} else if (v == emojiButton) {
					adjustLayout.setVisibility(View.GONE);
					brushLayout.setVisibility(View.GONE);
					try {
						if (effectsHorizontal.getVisibility() == View.VISIBLE) {
							hideView(effectsHorizontal);
						}
						hideAdView(false);
						Intent intent = new Intent(getHostActivity(), StickerActivity.class);
						// Both launch paths use request code 333, so onActivityResult handles the
						// returned sticker the same way whether or not network was available.
						if (ImageUtils.isNetworkAvailable(getHostActivity())) {
							startActivityForResultWithAd(getHostActivity(), intent, 333);
						} else {
							startActivityForResult(intent, 333);
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
				} else if (v == textButton) {
					adjustLayout.setVisibility(View.GONE);
					brushLayout.setVisibility(View.GONE);
					try {
						if (effectsHorizontal.getVisibility() == View.VISIBLE) {
							hideView(effectsHorizontal);
						}

						hideAdView(false);
						Intent intent = new Intent(getHostActivity(), TextActivity.class);
						if (ImageUtils.isNetworkAvailable(getHostActivity())) {
							startActivityForResultWithAd(getHostActivity(), intent, 444);
						} else {
							startActivityForResult(intent, 444);
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
				} else if (v == effectButton) {
					adjustLayout.setVisibility(View.GONE);
					brushLayout.setVisibility(View.GONE);
					try {
						// The flag is set even though loadFilterThumbs only starts an AsyncTask
						// and returns; if loadFilterThumbs throws, the flag stays false and the
						// next tap tries again.
						if (!effectsLoaded) {
							loadFilterThumbs();
							effectsLoaded = true;
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
					try {
						if (effectsHorizontal.getVisibility() == View.VISIBLE) {
							hideView(effectsHorizontal);
						} else {
							showView(effectsHorizontal);
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
				} else if (v == emojiRemoveButton) {
					try {
						if (effectsHorizontal.getVisibility() == View.VISIBLE) {
							hideView(effectsHorizontal);
						}
						// Removing all sticker views and clearing the list keeps stickerViews and
						// canvasView in step.
						canvasView.removeAllViews();
						stickerViews.clear();
						// Putting originalBitmap back replaces any lookup filter or applied
						// adjustment that was only shown in the view; when no image has loaded
						// yet, the launch path is reloaded without scaling.
						if (originalBitmap != null) {
							setBackground(originalBitmap);
						} else {
							loadImage(imagePath, false);
						}

					} catch (Exception e) {
						Logger.logException(e);
					}
				} else if (v == saveButton) {
					brushLayout.setVisibility(View.GONE);
					try {
						if (effectsHorizontal.getVisibility() == View.VISIBLE) {
							hideView(effectsHorizontal);
						}
						// SaveTask(true, false) captures mainFrame, so the background and every
						// sticker are saved together, and then hands the file to shareImage.
						SaveTask saveTask = new SaveTask(true, false);
						saveTask.execute(mainFrame);
					} catch (Exception e) {
						Logger.logException(e);
					}
				} else if (v == lockButton) {
					// Unlocking routes background touches through touchListener, which marks the
					// image edited and deselects the sticker on each ACTION_DOWN.
					if (lockEnabled) {
						lockEnabled = false;
						lockButton.setImageResource(R.drawable.btn_unlock);
						backgroundImage
								.setOnTouchListener(new LockTouchListener(touchListener));
					} else {
						lockEnabled = true;
						lockButton.setImageResource(R.drawable.btn_lock);
						backgroundImage.setOnTouchListener(null);
					}
				} else if (v == adjustButton) {
					toggleAdjustPanel();
				} else if (v == magicBrushButton) {

					clearEditState();
					hideView(effectsHorizontal);
					adjustLayout.setVisibility(View.GONE);
					// The brush panel replaces the bottom menu; only the done branch puts the menu
					// back.
					brushLayout.setVisibility(View.VISIBLE);
					bottomMenu.setVisibility(View.GONE);
					try {
						// The brush thumbnail list is built once per activity, guarded like the
						// effect list.
						if (!brushThumbsLoaded) {
							loadBrushThumbs();
							brushThumbsLoaded = true;
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
					
				} else if (v == brushDeleteLayout) {
					// Delete and undo act directly on the overlay's stored strokes and do not
					// touch the background bitmap.
					brushOverlay.clearPaths();
				} else if (v == brushUndoLayout) {
					brushOverlay.undo();
				} else if (v == brushDoneLayout) {
					// Stops drawing on the overlay until a brush is picked again
					OverlayBrushView.drawingLocked = true;
					brushLayout.setVisibility(View.GONE);
					bottomMenu.setVisibility(View.VISIBLE);
				} else if (v == brightnessLayout) {

					// This hides all six adjustment indicators. It must run
					// before the chosen indicator is made visible, because every adjustment branch
					// relies on exactly one indicator being visible.
					hideAllIndicators();

					brightnessIndicator.setVisibility(View.VISIBLE);
					// Asks the horizontal scroll view to bring the chosen item into view; this
					// branch passes the layout while the other five pass their indicator view.
					filterScrollView.requestChildFocus(brightnessLayout, brightnessLayout);

					// Must follow the setVisibility call above, because resetSeekBarForIndicator
					// picks its range by reading which indicator is visible.
					resetSeekBarForIndicator();

					// Brightness through hue use the plain 0 to 200 seekbar; only temperature
					// swaps in the colour bar.
					tempSeekBar.setVisibility(View.GONE);
					adjustSeekBar.setVisibility(View.VISIBLE);

					// The seekbar panel is shown only if it is not already visible, so switching
					// between adjustments leaves it open.
					if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {

						makeVisible(adjustSeekBarLayout);
					}

				} else if (v == contrastLayout) {

					hideAllIndicators();

					contrastIndicator.setVisibility(View.VISIBLE);
					filterScrollView.requestChildFocus(contrastIndicator, contrastIndicator);

					resetSeekBarForIndicator();

					tempSeekBar.setVisibility(View.GONE);

					adjustSeekBar.setVisibility(View.VISIBLE);

					if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {

						makeVisible(adjustSeekBarLayout);
					}

				} else if (v == saturationLayout) {

					hideAllIndicators();

					saturationIndicator.setVisibility(View.VISIBLE);
					filterScrollView.requestChildFocus(saturationIndicator, saturationIndicator);

					resetSeekBarForIndicator();

					tempSeekBar.setVisibility(View.GONE);

					adjustSeekBar.setVisibility(View.VISIBLE);

					if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {

						makeVisible(adjustSeekBarLayout);
					}

				} else if (v == exposureLayout) {

					hideAllIndicators();

					exposureIndicator.setVisibility(View.VISIBLE);
					filterScrollView.requestChildFocus(exposureIndicator, exposureIndicator);

					resetSeekBarForIndicator();

					tempSeekBar.setVisibility(View.GONE);

					adjustSeekBar.setVisibility(View.VISIBLE);

					if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {

						makeVisible(adjustSeekBarLayout);
					}

				}

				else if (v == hueLayout) {

					hideAllIndicators();

					hueIndicator.setVisibility(View.VISIBLE);
					filterScrollView.requestChildFocus(hueIndicator, hueIndicator);

					resetSeekBarForIndicator();

					tempSeekBar.setVisibility(View.GONE);

					adjustSeekBar.setVisibility(View.VISIBLE);
					if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {

						makeVisible(adjustSeekBarLayout);
					}

				} else if (v == tempLayout) {

					hideAllIndicators();

					tempIndicator.setVisibility(View.VISIBLE);
					filterScrollView.requestChildFocus(tempIndicator, tempIndicator);

					resetSeekBarForIndicator();

					// Temperature is set through a colour pick rather than a number, so the colour
					// bar is shown and the plain seekbar hidden.
					tempSeekBar.setVisibility(View.VISIBLE);

					adjustSeekBar.setVisibility(View.GONE);

					if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {

						makeVisible(adjustSeekBarLayout);
					}

				} else if (v == cancelIcon) {
					// Cancel drops the live colour filter and hides the seekbar panel; an
					// adjustment already applied with the save-effect icon is part of the
					// displayed bitmap and is not undone here.
					backgroundImage.setColorFilter(Color.TRANSPARENT);

					makeGone(adjustSeekBarLayout);

					if (brightnessIndicator.getVisibility() == View.VISIBLE) {
						backgroundImage.setColorFilter(null);
						// Setting progress back to 100 can fire seekBarListener, which applies the
						// adjustment for an offset of 0 while this indicator is still visible.
						adjustSeekBar.setProgress(100);
					} else if (contrastIndicator.getVisibility() == View.VISIBLE) {
						backgroundImage.setColorFilter(null);
						adjustSeekBar.setProgress(100);
					} else if (saturationIndicator.getVisibility() == View.VISIBLE) {
						backgroundImage.setColorFilter(null);
						adjustSeekBar.setProgress(100);

					} else if (exposureIndicator.getVisibility() == View.VISIBLE) {
						backgroundImage.setColorFilter(null);
						adjustSeekBar.setProgress(100);
					}

					else if (hueIndicator.getVisibility() == View.VISIBLE) {
						backgroundImage.setColorFilter(null);
						adjustSeekBar.setProgress(100);
					} else if (tempIndicator.getVisibility() == View.VISIBLE) {
						backgroundImage.setColorFilter(null);
						// The temperature colour bar position is not reset here;
						// resetSeekBarForIndicator sets it to 50 the next time temperature is
						// chosen.
						adjustSeekBar.setProgress(70);
					}

				} else if (v == saveEffectIcon) {

					// Applying an adjustment replaces the displayed image with a capture of the
					// view, taken before the colour filter is cleared, so later adjustments build
					// on it; originalBitmap is left unchanged, so a later lookup filter or the
					// remove-all button starts from the unadjusted image.
					if (bottomViewColor.getVisibility() == View.VISIBLE) {
						if (brightnessIndicator.getVisibility() == View.VISIBLE) {

							Bitmap bitimap = ImageUtils.captureImageView(backgroundImage);
							backgroundImage.setColorFilter(null);
							backgroundImage.setImageBitmap(bitimap);
							makeGone(adjustSeekBarLayout);
						} else if (contrastIndicator.getVisibility() == View.VISIBLE) {
							Bitmap bitimap = ImageUtils.captureImageView(backgroundImage);
							backgroundImage.setColorFilter(null);
							backgroundImage.setImageBitmap(bitimap);
							makeGone(adjustSeekBarLayout);
						} else if (saturationIndicator.getVisibility() == View.VISIBLE) {
							Bitmap bitimap = ImageUtils.captureImageView(backgroundImage);
							backgroundImage.setColorFilter(null);
							backgroundImage.setImageBitmap(bitimap);
							makeGone(adjustSeekBarLayout);
						} else if (exposureIndicator.getVisibility() == View.VISIBLE) {
							Bitmap bitimap = ImageUtils.captureImageView(backgroundImage);
							backgroundImage.setColorFilter(null);
							backgroundImage.setImageBitmap(bitimap);
							makeGone(adjustSeekBarLayout);
						}

						else if (hueIndicator.getVisibility() == View.VISIBLE) {
							Bitmap bitimap = ImageUtils.captureImageView(backgroundImage);
							backgroundImage.setColorFilter(null);
							backgroundImage.setImageBitmap(bitimap);
							makeGone(adjustSeekBarLayout);
						} else if (tempIndicator.getVisibility() == View.VISIBLE) {
							Bitmap bitimap = ImageUtils.captureImageView(backgroundImage);
							backgroundImage.setColorFilter(null);
							backgroundImage.setImageBitmap(bitimap);
							makeGone(adjustSeekBarLayout);
						}
					}
				} else if (v == backIcon) {
					// Same rule as onBackPressed without the effects-panel check: an edited image
					// asks to save, otherwise the screen closes at once.
					if (imageEdited) {
						clearEditState();
						showSaveDialog();
					} else {
						finish();
					}

				}

			}

		}
	};
	/**
	 * Asset URIs of the brush thumbnails; the position of each entry is also the index passed to
	 * BrushLoader.getBrush.
	 */
	private ArrayList<String> brushThumbs = new ArrayList<String>();
	private boolean brushThumbsLoaded = false;
	/**
	 * Maps progress 0 to 200 to an offset of -100 to 100 around the neutral midpoint 100, for
	 * example progress 150 gives 50 and progress 30 gives -70; the filter applied is chosen by the
	 * one visible indicator.
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			if (brightnessIndicator.getVisibility() == View.VISIBLE) {

				Logger.log(tag, "Brightness Adjust Seekbar");
				float set_progress = progress;
				// Both branches give progress minus 100, since progress 100 minus 100 is already
				// 0.
				if (progress != 100) {
					set_progress = set_progress - 100;
				} else {
					set_progress = 0f;
				}

				// Brightness, contrast and saturation receive the offset cast to int, while
				// exposure and hue below receive the float.
				backgroundImage.setColorFilter(ColorFilterUtils
						.adjustBrightness((int) set_progress));

			} else if (contrastIndicator.getVisibility() == View.VISIBLE) {

				Logger.log(tag, "Contrast Adjust Seekbar");
				float set_progress = progress;
				if (progress != 100) {
					set_progress = set_progress - 100;
				} else {
					set_progress = 0f;
				}

				backgroundImage.setColorFilter(ColorFilterUtils
						.adjustContrast((int) set_progress));

			} else if (saturationIndicator.getVisibility() == View.VISIBLE) {

				Logger.log(tag, "Saturation Adjust Seekbar");
				float set_progress = progress;
				if (progress != 100) {
					set_progress = set_progress - 100;
				} else {
					set_progress = 0f;
				}

				backgroundImage.setColorFilter(ColorFilterUtils
						.adjustSaturation((int) set_progress));

			} else if (exposureIndicator.getVisibility() == View.VISIBLE) {

				Logger.log(tag, "Exposure Adjust Seekbar");
				float set_progress = progress;
				if (progress != 100) {
					set_progress = set_progress - 100;
				} else {
					set_progress = 0f;
				}

				backgroundImage.setColorFilter(ColorFilterUtils
						.adjustExposure(set_progress));

			}

			else if (hueIndicator.getVisibility() == View.VISIBLE) {

				Logger.log(tag, "Hue Adjust Seekbar");
				float set_progress = progress;
				if (progress != 100) {
					set_progress = set_progress - 100;
				} else {
					set_progress = 0f;
				}

				backgroundImage.setColorFilter(ColorFilterUtils
						.adjustHue(set_progress));

			}

		}
	};
	/**
	 * Temperature sets a colour filter from the red, green and blue parts of the picked colour,
	 * for example 0xFF8040C0 gives 128, 64 and 192; the alpha and bar positions are ignored.
	 */
	ColorSeekBar.OnColorChangeListener colorChangeListener = new ColorSeekBar.OnColorChangeListener() {

		@Override
		public void onColorChange(int colorBarPosition, int alphaBarPosition, int color) {

			if (tempIndicator.getVisibility() == View.VISIBLE) {

				Logger.log(tag, "Tempature Adjust Seekbar");

				backgroundImage.setColorFilter(ColorFilterUtils.adjustColor(
						Color.red(color), Color.green(color), Color.blue(color)));

			}

		}
	};
	/**
	 * ******************************************* Sticker Control Variables
	 * *******************************************************************
	 */
	private ArrayList<View> stickerViews = new ArrayList<View>();
	/**
	 * ******************************************* Save Dialog Variables
	 * *******************************************************************
	 */
	private AlertDialog saveDialog;
	/**
	 * Controls whether back or the back icon shows the save dialog. setBackground sets it, so it
	 * becomes true once the launch image loads, and only a successful save clears it.
	 */
	boolean imageEdited = false;

	/**
	 * Attached to the background only through LockTouchListener while unlocked; only ACTION_DOWN
	 * has an effect, and the UP and MOVE branches are empty.
	 */
	StickerTouchCallback touchListener = new StickerTouchCallback() {

		@Override
		public void onTouchEvent(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				imageEdited = true;

				clearEditState();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {

			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {

			}
		}

	};

	/**
	 * ******************************************* Save Picture Variables
	 * *******************************************************************
	 */
	private int saveQuality = 100;
	private String saveFormat = "png";
	/**
	 * Built once when the activity is created, from whole seconds since the epoch, for example
	 * 1234567 ms gives suffix 1234, so each save from this instance uses the same file name.
	 */
	private String saveFileName = "Flash Hero Photo Editor_"
			+ System.currentTimeMillis() / 1000;

	/**
	 * Backing list for the effect adapter; the visible flag of exactly one entry marks the
	 * selected filter after each click.
	 */
	private ArrayList<NameFlag> filterItems = new ArrayList<>();

	private void initImageLoader() {
		try {
			// The loader is needed by loadImage and BrushAdapter, so onCreate runs this before
			// findViews; if getInstance throws, the field stays null.
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.logException(e);

		}

	}

	/**
	 * Binds every view and wires the shared listeners, then loads the launch image scaled to the
	 * screen width, so imagePath and imageLoader must already be set when this runs.
	 */
	private void findViews() {
		mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
		backgroundImage = (ImageView) findViewById(R.id.img_main_background);
		canvasView = (RelativeLayout) findViewById(R.id.canvasView);
		bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);

		cropButton = (ImageView) findViewById(R.id.img_crop);
		cropButton.setOnClickListener(clickListener);

		addPhotoButton = (ImageView) findViewById(R.id.img_add_photo);
		addPhotoButton.setOnClickListener(clickListener);

		emojiButton = (ImageView) findViewById(R.id.img_emoji);
		emojiButton.setOnClickListener(clickListener);

		textButton = (ImageView) findViewById(R.id.img_textplus);
		textButton.setOnClickListener(clickListener);

		effectButton = (ImageView) findViewById(R.id.img_effect);
		effectButton.setOnClickListener(clickListener);

		emojiRemoveButton = (ImageView) findViewById(R.id.img_emojiremove);
		emojiRemoveButton.setOnClickListener(clickListener);

		saveButton = (ImageView) findViewById(R.id.img_save);
		saveButton.setOnClickListener(clickListener);

		lockButton = (ImageView) findViewById(R.id.img_lock);
		lockButton.setOnClickListener(clickListener);

		adjustButton = (ImageView) findViewById(R.id.img_adj);
		adjustButton.setOnClickListener(clickListener);

		magicBrushButton = (ImageView) findViewById(R.id.img_magic_brush);
		magicBrushButton.setOnClickListener(clickListener);

		// Adjustment Filter
		filterScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);

		brightnessButton = (ImageView) findViewById(R.id.img_brightness);
		contrastButton = (ImageView) findViewById(R.id.img_contrast);
		saturationButton = (ImageView) findViewById(R.id.img_saturation);
		exposureButton = (ImageView) findViewById(R.id.img_exposure);
		hueIcon = (ImageView) findViewById(R.id.img_hue);
		tempIcon = (ImageView) findViewById(R.id.img_temp);

		cancelIcon = (ImageView) findViewById(R.id.img_cancel);
		cancelIcon.setOnClickListener(clickListener);
		saveEffectIcon = (ImageView) findViewById(R.id.img_saveEffect);
		saveEffectIcon.setOnClickListener(clickListener);
		backIcon = (ImageView) findViewById(R.id.img_back);
		backIcon.setOnClickListener(clickListener);

		adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust);
		tempSeekBar = (ColorSeekBar) findViewById(R.id.seekbar_adjustTemp);

		adjustSeekBar.setOnSeekBarChangeListener(seekBarListener);
		tempSeekBar.setOnColorChangeListener(colorChangeListener);

		brightnessLayout = (LinearLayout) findViewById(R.id.ll_img_brightness);
		contrastLayout = (LinearLayout) findViewById(R.id.ll_img_contrast);
		saturationLayout = (LinearLayout) findViewById(R.id.ll_img_saturation);
		exposureLayout = (LinearLayout) findViewById(R.id.ll_img_exposure);
		hueLayout = (LinearLayout) findViewById(R.id.ll_img_hue);
		tempLayout = (LinearLayout) findViewById(R.id.ll_img_temp);

		brightnessLayout.setOnClickListener(clickListener);
		contrastLayout.setOnClickListener(clickListener);
		saturationLayout.setOnClickListener(clickListener);
		exposureLayout.setOnClickListener(clickListener);
		hueLayout.setOnClickListener(clickListener);
		tempLayout.setOnClickListener(clickListener);

		brightnessIndicator = (View) findViewById(R.id.indicator_brightness);
		contrastIndicator = (View) findViewById(R.id.indicator_contrast);
		saturationIndicator = (View) findViewById(R.id.indicator_saturation);
		exposureIndicator = (View) findViewById(R.id.indicator_exposure);
		hueIndicator = (View) findViewById(R.id.indicator_hue);
		tempIndicator = (View) findViewById(R.id.indicator_temp);

		adjustSeekBarLayout = (LinearLayout) findViewById(R.id.ll_adjustSeekbar);
		bottomViewColor = (LinearLayout) findViewById(R.id.bottom_view_color);
		adjustLayout = (LinearLayout) findViewById(R.id.ll_adj);
		brushLayout = (LinearLayout) findViewById(R.id.ll_bursh);
		// BrushLoader is a per-context instance whose brushes are indexed in the same order as
		// brushThumbs.
		brushLoader = BrushLoader.getInstance(getHostActivity());
		brushOverlay = (OverlayBrushView) findViewById(R.id.brushoverlay);
		brushDeleteLayout = (LinearLayout) findViewById(R.id.layMagicBrushDelete);
		brushDeleteLayout.setOnClickListener(clickListener);
		brushUndoLayout = (LinearLayout) findViewById(R.id.layMagicBrushUndo);
		brushUndoLayout.setOnClickListener(clickListener);
		brushDoneLayout = (LinearLayout) findViewById(R.id.layMagicBrushDone);
		brushDoneLayout.setOnClickListener(clickListener);

		brushEffectsHorizontal = (LinearLayout) findViewById(R.id.brush_effects_hor);
		brushEffectsRecycler = (RecyclerView) findViewById(R.id.brush_effects_layout);

		// Both recyclers scroll horizontally with default item animations.
		LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this);
		horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);
		brushEffectsRecycler.setLayoutManager(horizontalLayoutManagaer);
		brushEffectsRecycler.setItemAnimator(new DefaultItemAnimator());

		effectsHorizontal = (LinearLayout) findViewById(R.id.effects_hor);
		adjustLayout = (LinearLayout) findViewById(R.id.ll_adj);
		effectsRecycler = (RecyclerView) findViewById(R.id.effects_layout);

		LinearLayoutManager linearLayoutManagaer = new LinearLayoutManager(this);
		linearLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);
		effectsRecycler.setLayoutManager(linearLayoutManagaer);
		effectsRecycler.setItemAnimator(new DefaultItemAnimator());

		// The launch image is scaled to fit the available width; gallery picks later load at their
		// own size.
		loadImage(imagePath, true);

	}


	/**
	 * Fills the brush list off the UI thread, then builds the adapter on the UI thread; a progress
	 * view covers the whole run.
	 */
	private void loadBrushThumbs() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {

					// Clearing first means a repeated run never duplicates entries.
					brushThumbs.clear();

					brushThumbs.add("assets://brushthumb/b1.png");
					brushThumbs.add("assets://brushthumb/b2.png");
					brushThumbs.add("assets://brushthumb/b3.png");
					brushThumbs.add("assets://brushthumb/b4.png");
					brushThumbs.add("assets://brushthumb/b5.png");
					brushThumbs.add("assets://brushthumb/b6.png");
					brushThumbs.add("assets://brushthumb/b7.png");
					brushThumbs.add("assets://brushthumb/b8.png");
					brushThumbs.add("assets://brushthumb/b9.png");
					brushThumbs.add("assets://brushthumb/b10.png");

				} catch (Exception e) {
					try {
						Logger.logException(e);
					} catch (Exception e1) {
						Logger.logException(e1);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				BrushAdapter brushAdapter = new BrushAdapter(MagicActivity.this,
						brushThumbs, imageLoader);
				brushEffectsRecycler.setAdapter(brushAdapter);
				brushAdapter.setOnItemClickListener(new BrushAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(View vw, final int position) {

						// The brush is set 500 ms after the tap; drawingLocked is cleared in the
						// same runnable, so drawing is only possible once a brush has been set.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								brushOverlay.setBrush(brushLoader
										.getBrush(position));
								OverlayBrushView.drawingLocked = false;
							}
						}, 500);

					}

				});


				showProgressView(false);

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressView(true);
			}
		}.execute();
	}

	/**
	 * Shows or hides the adjustment bar, always closing the brush and effects panels first so only
	 * one bottom panel is open.
	 */
	private void toggleAdjustPanel() {
		brushLayout.setVisibility(View.GONE);

		hideView(effectsHorizontal);

		if (adjustLayout.getVisibility() == View.VISIBLE) {
			hideView(adjustLayout);

		} else {
			showView(adjustLayout);
		}
	}

	/**
	 * Listens on the local broadcast action made of the package name plus ".UPDATE_ACTION";
	 * onDestroy unregisters it, and a failure here is only printed, leaving updateReceiver
	 * possibly set but unregistered.
	 */
	private void registerUpdateReceiver() {
		try {

			updateReceiver = new UpdateReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(getHostActivity().getPackageName()
					+ ".UPDATE_ACTION");
			LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(
					updateReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void unregisterUpdateReceiver() {
		try {
			if (updateReceiver != null) {
				LocalBroadcastManager
						.getInstance(getHostActivity()).unregisterReceiver(updateReceiver);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Clears the reference after dismissing so showSaveDialog always builds a fresh dialog.
	 */
	private void dismissSaveDialog() {
		try {
			if (saveDialog != null) {
				if (saveDialog.isShowing()) {
					saveDialog.dismiss();
				}
				saveDialog.cancel();
				saveDialog = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Creates 21 entries, filter_0 to filter_20; FilterTask treats position 0 as no filter and
	 * position n as the drawable lookup(n - 1), so lookup0 to lookup19 must exist.
	 */
	private void initFilterItems() {
		filterItems.clear();
		for (int i = 0; i < 21; i++) {
			filterItems.add(new NameFlag("filter_" + i, false));
		}
	}

	private void loadFilterThumbs() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					initFilterItems();
				} catch (Exception e) {
					Logger.logException(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// Marks the no-filter entry selected before the adapter first draws.
				if (filterItems.size() > 0) {
					filterItems.get(0).visible = true;
				}
				EffectAdapter effectAdapter = new EffectAdapter(MagicActivity.this,
						filterItems);
				effectsRecycler.setAdapter(effectAdapter);
				effectAdapter.setOnItemClickListener(new EffectAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(View vw, int position) {

						// Only the tapped entry keeps visible set, so the adapter highlights a
						// single filter.
						for (int i = 0; i < filterItems.size(); i++) {
							filterItems.get(i).visible = false;
						}
						filterItems.get(position).visible = true;
						effectAdapter.notifyDataSetChanged();
						imageEdited = true;

						// Each tap starts a new FilterTask; nothing cancels an earlier one, so the
						// result shown is from whichever task finishes last.
						FilterTask task = new FilterTask(position);
						task.execute();
					}

				});

				showProgressView(false);

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressView(true);
			}

		}.execute();
	}

	private void makeVisible(View view) {
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Takes the previous sticker out of edit mode before putting the new one in it, so at most one
	 * sticker shows edit controls.
	 */
	private void setSelectedSticker(StickerView sticker) {

		try {
			if (selectedSticker != null) {
				selectedSticker.setInEdit(false);
			}
			selectedSticker = sticker;
			sticker.setInEdit(true);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Loads a file path asynchronously through the image loader; the result reaches the screen
	 * only through setBackground, and failure or cancel just hides the progress view and leaves
	 * the current background.
	 */
	private void loadImage(final String file_path, final boolean scale_fit) {

		Logger.log(tag, "file_path:" + file_path);

		// The path is evicted from memory and disk caches first, so a file rewritten at the same
		// path, such as a new crop result, is decoded again instead of served from cache.
		MemoryCacheUtils.removeFromCache("file://" + file_path,
				imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache("file://" + file_path,
				imageLoader.getDiskCache());
		imageLoader.loadImage("file://" + file_path,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						Logger.log(tag, "onLoadingStarted");
						showProgressView(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedBitmap) {
						Logger.log(tag, "Image Loaded");
						showProgressView(false);
						// With scale_fit the bitmap is resized by computeScale before use;
						// otherwise it is shown as decoded.
						if (scale_fit) {
							float scale = computeScale(loadedBitmap);
							Bitmap bitmap = scaleBitmap(loadedBitmap, scale);
							setBackground(bitmap);
						} else {
							setBackground(loadedBitmap);
						}

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						Logger.log(tag, "onLoadingFailed");
						showProgressView(false);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						Logger.log(tag, "onLoadingCancelled");
						showProgressView(false);
					}
				});
	}

	/**
	 * Returns the ratio that makes the bitmap as wide as the background view's space: display
	 * width minus the view's left and right margins, over the bitmap width. For example a 1080 px
	 * display with 20 px margins gives 1040, so a 2080 px bitmap gets 0.5 and a 520 px one gets
	 * 2.0.
	 */
	private float computeScale(Bitmap loadedBitmap) {

		int screen_width = getWindowManager().getDefaultDisplay().getWidth();

		// The cast needs backgroundImage to sit inside a RelativeLayout, or it throws
		// ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundImage
				.getLayoutParams();
		screen_width = screen_width - (params.leftMargin + params.rightMargin);

		return (float) screen_width / loadedBitmap.getWidth();
	}

	private void makeGone(View view) {
		view.setVisibility(View.GONE);
	}

	private void openCrop(final String file_path) {
		hideAdView(false);
		// The crop screen receives the path under "image_uri" and answers with "cropp_path" under
		// request code 393.
		Intent intent = new Intent(MagicActivity.this, CropActivity.class);
		intent.putExtra("image_uri", file_path);

		if (ImageUtils.isNetworkAvailable(getHostActivity())) {
			startActivityForResultWithAd(getHostActivity(), intent, 393);
		} else {
			startActivityForResult(intent, 393);
		}
	}

	/**
	 * A null bitmap is ignored. Otherwise both originalBitmap and currentBitmap point at the new
	 * image, so later filters start from it, and the image counts as edited.
	 */
	private void setBackground(Bitmap bitmap) {
		if (bitmap != null) {
			imageEdited = true;
			originalBitmap = bitmap;
			currentBitmap = originalBitmap;
			backgroundImage.setImageBitmap(originalBitmap);

		}
	}

	/**
	 * Width and height are truncated toward zero, for example 1001 x 751 at 0.5 gives 500 x 375; a
	 * ratio small enough to give 0 makes createScaledBitmap throw IllegalArgumentException.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, float ratio) {
		int newHeight = (int) (bitmap.getHeight() * ratio);
		int newWidth = (int) (bitmap.getWidth() * ratio);
		return Bitmap.createScaledBitmap(bitmap, newWidth,
				newHeight, true);
	}

	/**
	 * A null bitmap is ignored. Each sticker fills and is centred in canvasView, is added to
	 * stickerViews and becomes the selected sticker.
	 */
	public void addStickerFromBitmap(Bitmap bitmp) {
		if (bitmp != null) {
			try {
				imageEdited = true;
				final StickerView sticker = new StickerView(MagicActivity.this);
				sticker.setBitmap(bitmp);
				sticker
						.setOperationListener(new StickerView.OperationListener() {

							@Override
							public void onDeleteClick() {
								// The delete callback removes the sticker from both the list and
								// the canvas; selectedSticker may still point at it afterwards.
								stickerViews.remove(sticker);
								canvasView.removeView(sticker);
							}

							@Override
							public void onEdit(
									StickerView selectedSticker) {
								// Dereferencing selectedSticker here relies on setSelectedSticker
								// having set it when this sticker was added, and nothing in this
								// class sets it back to null.
								MagicActivity.this.selectedSticker
										.setInEdit(false);
								MagicActivity.this.selectedSticker = selectedSticker;
								imageEdited = true;
								MagicActivity.this.selectedSticker
										.setInEdit(true);
							}
						});
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				canvasView.addView(sticker, params);
				stickerViews.add(sticker);
				setSelectedSticker(sticker);

			} catch (Exception e) {
				Logger.logException(e);
			}
		}

	}

	/**
	 * Hands the saved file path to SharePhoto under "image_uri" and closes this screen.
	 */
	public void shareImage(final String file_path) {

		Intent intent = new Intent(getApplicationContext(), SharePhoto.class);
		intent.putExtra("image_uri", file_path);
		startActivity(intent);
		finish();
	}

	/**
	 * Fades the view to transparent over 100 ms and only then sets INVISIBLE, so it keeps its
	 * layout space; below Jelly Bean it is hidden at once.
	 */
	public void hideView(final View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.animate().alpha(0.0f).setDuration(100)
					.setListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							view.setVisibility(View.INVISIBLE);
						}
					});
		} else {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets all six indicators to INVISIBLE, after which every VISIBLE check in the listeners fails
	 * until one is shown again.
	 */
	public void hideAllIndicators() {

		brightnessIndicator.setVisibility(View.INVISIBLE);
		contrastIndicator.setVisibility(View.INVISIBLE);
		exposureIndicator.setVisibility(View.INVISIBLE);
		hueIndicator.setVisibility(View.INVISIBLE);
		saturationIndicator.setVisibility(View.INVISIBLE);
		tempIndicator.setVisibility(View.INVISIBLE);

	}

	/**
	 * Brightness through hue get a range of 0 to 200 centred at 100, the neutral point of
	 * seekBarListener; temperature moves the colour bar to 50; with no indicator visible nothing
	 * changes.
	 */
	public void resetSeekBarForIndicator() {
		if (brightnessIndicator.getVisibility() == View.VISIBLE) {

			adjustSeekBar.setMax(200);
			adjustSeekBar.setProgress(100);

		} else if (contrastIndicator.getVisibility() == View.VISIBLE) {

			adjustSeekBar.setMax(200);
			adjustSeekBar.setProgress(100);
		} else if (saturationIndicator.getVisibility() == View.VISIBLE) {

			adjustSeekBar.setMax(200);
			adjustSeekBar.setProgress(100);
		} else if (exposureIndicator.getVisibility() == View.VISIBLE) {

			adjustSeekBar.setMax(200);
			adjustSeekBar.setProgress(100);
		}

		else if (hueIndicator.getVisibility() == View.VISIBLE) {

			adjustSeekBar.setMax(200);
			adjustSeekBar.setProgress(100);
		}

		else if (tempIndicator.getVisibility() == View.VISIBLE) {

			tempSeekBar.setColorBarPosition(50);

		}

	}

	/**
	 * Only leaves edit mode; the sticker stays selected, and the next tap on it selects it again
	 * through onEdit.
	 */
	public void clearEditState() {
		if (selectedSticker != null) {
			selectedSticker.setInEdit(false);
		}

	}

	/**
	 * Every result first hides the progress view, which pickImage showed before launching; each
	 * branch restores the banner when network is available.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hide Progress
		showProgressView(false);
		Logger.log(tag, "requestCode: " + requestCode);
		Logger.log(tag, "resultCode : " + resultCode);

		// 444 is the text screen; the rendered text file under "text_path" is decoded and added as
		// a sticker.
		if (requestCode == 444) {
			if (ImageUtils.isNetworkAvailable(getHostActivity())) {
				initBannerAd(R.id.adLayout);
			}

			if (resultCode == RESULT_OK) {
				if (data != null) {
					if (data.getExtras() != null) {
						if (data.getExtras().containsKey("text_path")) {
							String txt_path = data.getStringExtra("text_path");
							if (txt_path != null && txt_path.length() != 0) {
								try {
									// decodeFile returns null for a missing or unreadable file,
									// which the check below skips.
									Bitmap bitmapTxt = BitmapFactory
											.decodeFile(txt_path);
									if (bitmapTxt != null) {
										Logger.log(tag, "decodeFile getHeight is "
														+ bitmapTxt.getHeight());
										Logger.log(tag, "decodeFile getHeight is "
														+ bitmapTxt.getWidth());
										addStickerFromBitmap(bitmapTxt);
									}
								} catch (Exception e) {
									Logger.logException(e);
								}

							}
						}
					}
				}

			}
		} else if (requestCode == 292) {
			if (ImageUtils.isNetworkAvailable(getHostActivity())) {
				initBannerAd(R.id.adLayout);
			}

			if (resultCode == RESULT_OK) {

				// Only a successful pick reaches this call; a cancelled pick skips it.
				showInterstitialAd();
				if (data != null) {
					if (data.getData() != null) {
						Uri tmp_fileUri = data.getData();
						Logger.log(tag, "tmp_fileUri : " + tmp_fileUri.getPath());
						String selectedImagePath = FileUtils.getPath(
								getHostActivity(), tmp_fileUri);
						if (selectedImagePath != null
								&& selectedImagePath.length() != 0) {
							Logger.log(tag, "selectedImagePath : "
									+ selectedImagePath);

							pickedImageFile = new File(selectedImagePath);
							Logger.log(tag, "fileUri : "
									+ pickedImageFile.getAbsolutePath());
						}
					}
				}

				// If the new pick gives no path, pickedImageFile still holds the previous pick, or null
				// if there was none.
				if (pickedImageFile != null && pickedImageFile.exists()) {
					imagePath = pickedImageFile.getAbsolutePath();
					Logger.log(tag, "file_path::" + imagePath);
					// A picked image loads at its own size, and becomes the file that
					// cropCurrentImage will crop.
					loadImage(imagePath, false);
				} else {
					dialogHelper.showToast(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
				}

			}

		} else if (requestCode == 393) {
			if (ImageUtils.isNetworkAvailable(getHostActivity())) {
				initBannerAd(R.id.adLayout);
			}
			if (resultCode == RESULT_OK) {
				if (data != null) {
					if (data.getExtras() != null) {
						if (data.getExtras().containsKey("cropp_path")) {
							String path = data.getStringExtra("cropp_path");
							if (path != null && path.length() != 0) {
								loadImage(path, true);
							}
						}
					}

				}

			}
		} else if (requestCode == 333) {
			if (ImageUtils.isNetworkAvailable(getHostActivity())) {
				initBannerAd(R.id.adLayout);
			}
			// 333: sticker screen. StikerEdit's saved sticker file comes in "sticker_path".
			if (resultCode == RESULT_OK && data != null) {
				String sticker_path = data.getStringExtra("sticker_path");
				if (sticker_path != null && sticker_path.length() != 0) {
					try {
						// decodeFile returns null on failure, and addStickerFromBitmap ignores
						// null.
						addStickerFromBitmap(BitmapFactory.decodeFile(sticker_path));
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			}
		}

	}

	/**
	 * A first back press only closes an open effects panel; after that an edited image asks to
	 * save, and an unedited one closes normally.
	 */
	@Override
	public void onBackPressed() {

		if (effectsHorizontal.getVisibility() == View.VISIBLE) {
			hideView(effectsHorizontal);
		} else {
			if (imageEdited) {
				clearEditState();
				showSaveDialog();
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Requires the "image_uri" extra; the image loader must exist before findViews, because
	 * findViews starts loading the image at its end.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magic);
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("image_uri")) {
			imagePath = getIntent().getExtras().getString("image_uri");
		} else {
			finish();
		}
		initImageLoader();

		registerUpdateReceiver();
		// The GPUImage filter and helper are created once and reused by every FilterTask.
		gpuFilter = new GPUImageLookupFilter();
		gpuFilterHelper = new GPUImage(getHostActivity());
		findViews();
	}

	/**
	 * The receiver is unregistered before super.onDestroy, and a failure is logged without
	 * stopping the destroy.
	 */
	@Override
	public void onDestroy() {
		try {
			hideAdView(true);
			unregisterUpdateReceiver();
		} catch (Exception e) {
			Logger.logException(e);
		}
		super.onDestroy();

	}

	/**
	 * Fades the view up to full opacity over 100 ms and only then sets VISIBLE, so a hidden panel
	 * appears at full opacity when the fade ends; below Jelly Bean it appears at once.
	 */
	public void showView(final View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.animate().alpha(1.0f).setDuration(100)
					.setListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							view.setVisibility(View.VISIBLE);
						}
					});
		} else {
			view.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Any earlier dialog is closed first. Save runs SaveTask(true, true), where finishing takes
	 * priority over sharing; Discard closes the screen without saving; a cancelled dialog does
	 * nothing.
	 */
	public void showSaveDialog() {
		try {
			dismissSaveDialog();

			final AlertDialog.Builder builder = new AlertDialog.Builder(
					ImageUtils.getDialogThemeWrapper(getHostActivity()));
			builder.setTitle(R.string.save_changes);
			builder.setMessage(R.string.save_changes_msg);
			builder.setCancelable(true);

			builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (dialog != null) {
							dialog.dismiss();
						}
						SaveTask saveTask = new SaveTask(true, true);
						saveTask.execute(mainFrame);
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});

			builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (dialog != null) {
							dialog.dismiss();
						}
						getHostActivity().finish();
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});

			// The buttons exist only after show(), so their colours are set afterwards. A bad colour
			// string in the preference throws, but the dialog is already showing.
			saveDialog = builder.create();
			saveDialog.show();

			// The positive button colour comes from the "APP_COLOR_THEME" preference, with
			// "#424242" when it is unset.
			int color = Color.parseColor(ImageUtils.getStringPref(
					getHostActivity(), "APP_COLOR_THEME", "#424242"));
			saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
					getResources().getColor(R.color.txt_light_gray));
			saveDialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setTextColor(color);

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * ************************************************** Load Image
	 * ********************************************************
	 */

	public void pickImage() {
		try {
			hideAdView(false);
			showProgressView(true);
			Intent gallery_intent = new Intent();
			gallery_intent.setType("image/*");
			gallery_intent.setAction(Intent.ACTION_PICK);
			gallery_intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			if (ImageUtils.isNetworkAvailable(getHostActivity())) {
				startActivityForResultWithAd(getHostActivity(), gallery_intent,
						292);
			} else {
				startActivityForResult(gallery_intent,
						292);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Crop works only on a picture picked from the gallery on this screen. The launch image never
	 * sets pickedImageFile.
	 */
	public void cropCurrentImage() {

		if (pickedImageFile != null && pickedImageFile.exists()) {
			String filePath = pickedImageFile.getAbsolutePath();
			Logger.log(tag, "file_path::" + filePath);
			openCrop(filePath);
		} else {
			dialogHelper.showToast(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
		}
	}

	/**
	 * Captures the layout given to execute and writes it to a file; shareAfterSave and
	 * finishAfterSave choose what happens after a successful write.
	 */
	private class SaveTask extends AsyncTask<RelativeLayout, Void, String> {

		final boolean shareAfterSave;
		final boolean finishAfterSave;

		public SaveTask(boolean shareAfterSave, boolean finishAfterSave) {
			this.shareAfterSave = shareAfterSave;
			this.finishAfterSave = finishAfterSave;
		}

		/**
		 * Returns null when the capture is null or any step throws; only the first layout argument
		 * is captured.
		 */
		protected String saveLayout(RelativeLayout... views) {
			String saved_path = null;
			try {
				Bitmap bitmap = ImageUtils.captureLayout(views[0]);
				if (bitmap != null) {
					saved_path = ImageUtils.savePicture(getHostActivity(),
							bitmap, saveFileName, saveQuality, saveFormat);
				}

			} catch (Exception e) {
				Logger.reportException(getHostActivity(), "SaveFilesTask", e);
			}
			return saved_path;
		}

		@Override
		protected void onPostExecute(String savedPath) {
			super.onPostExecute(savedPath);
			try {
				showProgressView(false);
				// A null or empty path leaves imageEdited set and shows the failure toast, as
				// does a throw here.
				if (savedPath != null && savedPath.length() != 0) {
					imageEdited = false;

					// Finishing is checked first, so SaveTask(true, true) closes the screen
					// without sharing, while SaveTask(true, false) shares, and shareImage then
					// closes the screen.
					if (finishAfterSave) {

						getHostActivity().finish();

					} else {
						if (shareAfterSave) {
							shareImage(savedPath);
						}

					}

				} else {
					Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
				Logger.logException(e);
			}
		}

		@Override
		protected String doInBackground(RelativeLayout... views) {
			return saveLayout(views);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressView(true);
		}
	}

	/**
	 * Builds the bitmap for one effect entry; filterIndex starts at 1 but the constructor always
	 * overwrites it.
	 */
	private class FilterTask extends AsyncTask<Void, Void, Bitmap> {
		int filterIndex = 1;

		public FilterTask(int index) {
			filterIndex = index;
		}

		protected Bitmap buildFilter(Void... values) {
			try {
				// Index 0 restores the unfiltered base; any other index loads drawable "lookup" +
				// (index - 1), so position 5 uses lookup4.
				if (filterIndex == 0) {
					currentBitmap = originalBitmap;
				} else {
					Bitmap filterBitmap = BitmapFactory.decodeResource(
							getResources(), getResources().getIdentifier(
									"lookup" + (filterIndex - 1), "drawable",
									getPackageName()));

					gpuFilter.setBitmap(filterBitmap);
					// Every filter is applied to originalBitmap, never to currentBitmap, so
					// picking a second filter replaces the first instead of stacking on it.
					gpuFilterHelper.setImage(originalBitmap);
					gpuFilterHelper.setFilter(gpuFilter);
					currentBitmap = gpuFilterHelper.getBitmapWithFilterApplied();

				}
			} catch (Exception e) {
				Logger.logException(e);
			}

			// If anything above throws, the earlier currentBitmap is returned unchanged, so the
			// view keeps showing the last successful result.
			return currentBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			showProgressView(false);
			if (bitmap != null) {
				backgroundImage.setImageBitmap(bitmap);
			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return buildFilter(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressView(true);
		}
	}

	/**
	 * Handles the local update broadcast: the JSON string in the package name plus ".SPLASH_DATA"
	 * extra is parsed into a ServerResponse with Gson.
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log(tag, "UpdateAppData UPDATE_ACTION Call:"
					+ intent.getAction());
			if (intent.getAction().equals(getHostActivity().getPackageName() + ".UPDATE_ACTION")) {
				Logger.log(tag, "UpdateAppData UPDATE_ACTION Call:");
				Bundle extras = intent.getExtras();
				if (extras != null
						&& extras.containsKey(getHostActivity()
								.getPackageName()
								+ ".SPLASH_DATA")) {
					String response = extras
							.getString(getHostActivity().getPackageName() + ".SPLASH_DATA");
					if (response != null && response.length() > 0) {
						Logger.log(tag, "UpdateAppData response:" + response);

						Type type = new TypeToken<ServerResponse>() {
						}.getType();
						Gson gson = new Gson();
						ServerResponse serverResponse = gson.fromJson(
								response, type);

						// Status 1 or 2 marks the service available and stores the ad setting,
						// clearing ads when adFree is 1. For example status 2, adFree 0,
						// updateType 1 and versionCode 12 against an installed 10 stores false for
						// both flags and shows an update dialog of type 1.
						if (serverResponse != null
								&& (serverResponse.status == 1 || serverResponse.status == 2)) {
							ImageUtils.saveBoolean(getHostActivity(),
									AppConstants.KEY_SERVICE_UNAVAILABLE, false);

							if (serverResponse.adFree == 1) {
								ImageUtils.saveBoolean(getHostActivity(),
										AppConstants.KEY_ADS_DISABLED, true);

								clearAds();
							} else {
								ImageUtils.saveBoolean(getHostActivity(),
										AppConstants.KEY_ADS_DISABLED, false);
							}

							if (serverResponse.updateInfo != null
									&& (serverResponse.updateInfo.updateType == 1 || serverResponse.updateInfo.updateType == 2)) {
								if (serverResponse.updateInfo.versionCode > ImageUtils
										.getAppVersionCode(getHostActivity())) {

									dialogHelper.showUpdateDialog(getHostActivity(),
											serverResponse.updateInfo.updateType,
											serverResponse.updateInfo.message);
								}
							}

						} else if (serverResponse != null
								&& serverResponse.status == 3) {
							ImageUtils.saveBoolean(getHostActivity(),
									AppConstants.KEY_SERVICE_UNAVAILABLE, true);
							// Alert Message
							dialogHelper.showMessageDialog(getHostActivity(),
									getString(R.string.no_service_available),
									false, true);

						}
					}

				}

			}

		}
	}
}
