/*
 * Shows and edits three text fields of a TaskXcJgTb record, a Base64 signature image and the
 * record's voice clips, and reports edits through checkChange and save. onCreateView registers the
 * signature receiver, binds views, builds the audio list adapter and then fills the inputs and the
 * shared audioMedias list from the record, using its online media list in preview or TaskDao
 * otherwise. The origin* fields hold the loaded values as a baseline for the change checks, while
 * isChange records audio additions and deletions. Audio rows play, download on demand and delete
 * through the adapter's click handlers, which share the isPlay, playMedia and animationDrawable
 * state.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.wenld.multitypeadapter.CommonAdapter;

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;

import app.base64.Base64Codec;

import app.db2.TaskDao;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import app.recycler.ItemViewHolder;

/**
 * Works either as an editor for a local record or as a read-only online preview, chosen by
 * mIsOnlinePreview at construction.
 */
public class XCJGWyxxFragment extends BaseWithAudioFragment {
	private ViewGroup rootView;
	private EditText etWyjgXcjg;
	private EditText etWylxXcjg;
	private TextView tvWyjlXcjg;
	private EditText etWyjlXcjg;
	private ImageView iv_input_wyjg;
    private ImageView iv_input_wylx;
    private ImageView iv_input_wyjl;
	private TaskXcJgTb gallery;
	/**
	 * Out-parameter shared by the TaskDao calls and the download; each failure path reads its
	 * message from here for a toast or an exception.
	 */
	private StringBuffer error = new StringBuffer();
	/**
	 * True for online preview: clips play from their download URLs and long-click delete is turned
	 * off.
	 */
	private boolean mIsOnlinePreview;
	/**
	 * Baselines captured in initDatas, with the text ones replaceable through setOrginGallery; the
	 * change checks compare current values against them.
	 */
	private String originWyjg;
	private String originWylx;
	private String originWyjl;
	private String originSign;
	/**
	 * Current signature as Base64, taken from the record and replaced by each sign broadcast; save
	 * writes it back.
	 */
	private String newSign;
	private ImageView signIcon;
	private TextView signName;
	private ImageView signImg;
	private RelativeLayout signP;
    private RelativeLayout signView;
    /**
     * Action the sign receiver filters on; the receiver is registered as not exported.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    /**
     * Sticky flag set by audio add or delete and by checkChange; nothing in this class sets it
     * back to false.
     */
    private boolean isChange;
	private RecyclerView audioRecordRecycler;
	private CommonAdapter<Media> audioAdapter;
	private List<Media> audioMedias = new ArrayList<>();
	/**
	 * Cap in seconds for an audio row's width; longer clips draw at the 180-second width.
	 */
	public final static int MaxAudioTime = 180;
	/**
	 * Animation of the row last bound while its Media was started, so stop calls act on whichever
	 * row that was.
	 */
	private AnimationDrawable animationDrawable;
	private boolean isPlay; // 是否正在播放
    private Media playMedia; // 要播放的语音对像
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

	/**
	 * The no-argument form leaves gallery null, so initDatas returns at once and nothing is
	 * loaded.
	 */
	public XCJGWyxxFragment() {

	}

	@SuppressLint({"NewApi","ValidFragment"})
	public XCJGWyxxFragment(TaskXcJgTb gallery,boolean isOnlinePreview) {
		this.gallery = gallery;
		mIsOnlinePreview = isOnlinePreview;
	}

	/**
	 * 把秒数转换为录音时长控件长度
	 */
	private int getAudioLenght(long second) {
		int screenWidth = DensityUtil.getScreenWidth(getActivity());
		// defaultWidth cancels out below, leaving only the 150dp difference to scale by.
		int defaultWidth = screenWidth - DensityUtil.dip2px(getActivity(), 150f);
		if (second > MaxAudioTime) {
			second = MaxAudioTime; // 设置MaxAudioTime秒的控件宽度
		}
		// Width is 50dp plus a share of 150dp in proportion to the seconds. At 3 px per dp,
		// 450/180 gives 2 by integer division, so a 60-second clip is 2*60+150 = 270 px and
		// anything over 180 s stays at 2*180+150 = 510 px.
		int width = (int) ((screenWidth - defaultWidth) / MaxAudioTime * second)
				+ DensityUtil.dip2px(getActivity(), 50f);
		return width;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_xcjgwyxx, container, false);
		// Registered before any view exists, which is why onReceive checks signImg for null.
		registReciver();
		// Order matters: initView must find the recycler before initRecycler uses it, and the
		// adapter must exist before initDatas fills audioMedias and notifies it.
		initView();
		initRecycler();
		initDatas();
		return rootView;
	}
	
	private SignResultReceiver signResultReciver;

	private void registReciver() {
		// 注册广播
		signResultReciver = new SignResultReceiver();
		ContextCompat.registerReceiver(getActivity(), signResultReciver,
				new IntentFilter(ACTIVITY_SIGN_ACTIION),
				ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Reads the new Base64 signature from the "sign" extra, stores it in newSign and on the
	 * record, and decodes it into the preview image.
	 */
	class SignResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				newSign = intent.getStringExtra("sign");
				if (gallery != null) {
					gallery.setSign(newSign);
					if (signImg != null) {
						signImg.setImageBitmap(BitmapFactory.decodeByteArray(
								Base64Codec.decode(newSign),
								0,
								Base64Codec.decode(newSign).length));
					}
				}

			}

		}

	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();

        // The view has already left the window here, so the listener is taken off the window's
        // own observer.
        if (keyboardLayoutListener != null)
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        // Unregisters from the same activity that registReciver used; each onCreateView registers
        // a fresh receiver.
        if (signResultReciver != null)
            getActivity().unregisterReceiver(signResultReciver);
    }
	
	/**
	 * Binds audioMedias to a vertical list whose rows size by clip length, toggle playback on tap
	 * and offer deletion on long press.
	 */
	private void initRecycler() {
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void convert(ItemViewHolder holder, final Media item, int position) {
                LinearLayout timeLengthView = (LinearLayout) holder.getView(R.id.time_length);
                if (mIsOnlinePreview) {
                	timeLengthView.setLongClickable(false);
                } else {
                	timeLengthView.setLongClickable(true);
                }
                final ImageView audioImg = (ImageView) holder.getView(R.id.audio_img);
                final TextView timeTv = (TextView) holder.getView(R.id.time_tv);
                if (item != null) {
                	// Row width comes from getAudioLenght; height is 35dp with a 10dp left margin.
                	ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(getAudioLenght(item.getTimeLength()), DensityUtil.dip2px(getActivity(), 35f));
                    layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 10f), 0, 0, 0);
                    timeLengthView.setLayoutParams(layoutParams);
                    timeTv.setText(item.getTimeLength() + "″");
				}
                
                // Each rebind of a started row starts its animation and points animationDrawable
                // at it, so notifyDataSetChanged after marking an item started is what sets its
                // icon animating.
                if (item.isStart()) {
                    animationDrawable = (AnimationDrawable) audioImg.getDrawable();
                    animationDrawable.start();
                }

                timeLengthView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 说明之前点过
                        if (isPlay && (playMedia != null) && (playMedia == item)) {
                            item.setStart(false);
                            if(animationDrawable != null){
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = false;
                            return;
                        } else {
                            // Otherwise any running animation is reset, only this item is marked
                            // started, the player is stopped and the list rebound so the new row's
                            // animation starts.
                            if(animationDrawable != null){
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            // 刷新 icon状态
                            for (Media temp : audioMedias) {
                                if (temp == item) {
                                    temp.setStart(true);
                                } else {
                                    temp.setStart(false);
                                }
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = true;
                            playMedia = item;
                        }
                        String audioPath = null;
                    	// Preview plays straight from the download URL; edit mode plays the local
                    	// file.
                    	if (mIsOnlinePreview) {
                    		audioPath = item.getDownloadUrl();
                    	} else {
                    		audioPath = item.getLocalPath();
						}
                        // In edit mode a clip with no local file is first downloaded to
                        // GALLERY_DIR_PATH/<gallery id>/<media id>.mp3, so media 7 of gallery 12
                        // lands in 12/7.mp3 under that directory, and is then played.
                        if (!mIsOnlinePreview && ((item.getLocalPath() == null) || item.getLocalPath().equals(""))) {
                        	item.getDownloadUrl();
                        	Observable.just(1).map(new Function<Integer, File>() {
							
                        		@Override
								public File apply(Integer value) throws Exception {
									File galleryDirPath = new File(SurveyApp.GALLERY_DIR_PATH + File.separator + gallery.getId());
									if (!galleryDirPath.exists()) {
										galleryDirPath.mkdirs();
									}
									File galleryFile = new File(galleryDirPath.getAbsolutePath(), item.getId()+ ".mp3");
									galleryFile.createNewFile();
									// A false result becomes an exception carrying the error text,
									// which routes the failure to the error consumer below.
									boolean success = ((SurveyApp)getActivity().getApplication()).getSurveyLogic().downloadSamllFile(galleryFile, error, item.getDownloadUrl());
									if (success) {
										return galleryFile;
									} else {
										throw new Exception(error.toString());
									}
								}
							}).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
					
								@Override
								public void accept(File galleryFile) throws Exception {
									// The path is stored on the Media and in the database so later
									// taps play the file without downloading.
									item.setLocalPath(galleryFile.getAbsolutePath());
								    if(!TaskDao.getInstance(getActivity()).updateMediaLocalPath(item.getId(), galleryFile.getAbsolutePath(), error)) {
										Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
									}
								
									// On completion the item is unmarked and the shared animation
									// reset; isPlay is cleared only when an animation is held.
									AudioPlayer.play(galleryFile.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mediaPlayer) {
											item.setStart(false);
											if (animationDrawable != null) {
												animationDrawable.selectDrawable(0);
												animationDrawable.stop();
												isPlay = false;
											}
										}
									});
								}
							},new Consumer<Throwable>() {

								@Override
								public void accept(Throwable throwable) throws Exception {
									// A failed download clears the playing state and shows the
									// exception's message, which came from error.
									isPlay = false;
									item.setStart(false);
									if (animationDrawable != null) {
										animationDrawable.selectDrawable(0);
										animationDrawable.stop();
									}
									Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
								}
							});	
                        } else {
                        	 // Same completion handling as after a download.
                        	 AudioPlayer.play(audioPath, new MediaPlayer.OnCompletionListener(){
                             @Override
                             public void onCompletion(MediaPlayer mediaPlayer) {
                                 item.setStart(false);
                                 if (animationDrawable != null) {
                                     animationDrawable.selectDrawable(0);
                                     animationDrawable.stop();
                                     isPlay = false;
                                 }
                             }
                        	 });
                        }                       
                    }
                });
                timeLengthView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View view) {
						// Deletion asks for confirmation first; on the positive button TaskDao
						// removes the media, given the record, its id and a flag that is true
						// unless the gallery type is 908.
						showComfrimDlg("是否删除该语音？", new HighlightMessageDialog.HighlightDialogListener() {
							@Override
							public void onPositiveClick(HighlightMessageDialog dialog) {
								dialog.dismiss();
								if (TaskDao.getInstance(getActivity()).deleteMediaById(item.getId(), gallery,
										gallery.getId(), true,gallery.getGalleryType() != 908, error)) {
									// Removing the item and setting isChange makes checkChange
									// report the edit even when no text changed.
									audioMedias.remove(item);									
									isChange = true;
									if (audioAdapter != null) {
										audioAdapter.notifyDataSetChanged();
									}
									
								} else {
									Toast.makeText(getActivity(), error.toString(),Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onNegativeClick(HighlightMessageDialog dialog) {
								dialog.dismiss();
							}
						});
						return true;
					}
				});
                // Setting the listener turns long click back on, so preview turns it off again.
                timeLengthView.setLongClickable(!mIsOnlinePreview);
            }
        };
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
    }

	/**
	 * Shows a two-button dialog with the given message and listener; the size is applied after
	 * show().
	 */
	private void showComfrimDlg(String msg,
			HighlightMessageDialog.HighlightDialogListener highlightDialogListener) {
		HighlightMessageDialog dlgDeleteDamage = new HighlightMessageDialog(
				getActivity(), null, msg,
				2);
		
		dlgDeleteDamage.setListener(highlightDialogListener);
        dlgDeleteDamage.setButtonTexts("否", "是");
        dlgDeleteDamage.show();
        dlgDeleteDamage.setSize(0.85, 0.22);
    }

	/**
	 * Looks up every view from rootView and wires the keyboard watcher, the signature launcher and
	 * the three input icons.
	 */
	private void initView() {
		etWyjgXcjg = (EditText)rootView.findViewById(R.id.et_wyjg_xcjg);
		etWylxXcjg = (EditText)rootView.findViewById(R.id.et_wylx_xcjg);
		tvWyjlXcjg = (TextView)rootView.findViewById(R.id.tv_wyjl_xcjg);
		etWyjlXcjg = (EditText)rootView.findViewById(R.id.et_wyjl_xcjg);
		iv_input_wyjg = (ImageView)rootView.findViewById(R.id.iv_input_wyjg);
        iv_input_wylx = (ImageView)rootView.findViewById(R.id.iv_input_wylx);
        iv_input_wyjl = (ImageView)rootView.findViewById(R.id.iv_input_wyjl);
		signP = (RelativeLayout)rootView.findViewById(R.id.sign_p);
		signName = (TextView) rootView.findViewById(R.id.sign_name);
		signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
		signImg = (ImageView) rootView.findViewById(R.id.sign_img);
		signIcon = (ImageView)rootView.findViewById(R.id.sign_icon);
		audioRecordRecycler = (RecyclerView)rootView.findViewById(R.id.audio_record_recycler);

		// Treats the keyboard as shown when the part hidden below the visible frame exceeds a
		// third of the root height: with 1920 px and a visible bottom of 1100, 820 > 640 gives
		// true; with a bottom of 1850, 70 gives false.
		keyboardLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                        int diffHeight = screenHeight - r.bottom;
                        boolean isShowKeyBord = diffHeight > (screenHeight / 3);
                        // onKeyBoardLister stays null until setOnKeyBoardLister is called, and
                        // layout passes before that report nothing.
                        if (onKeyBoardLister != null) {
                            onKeyBoardLister.showBaord(isShowKeyBord);
                        }
                    }
                };
		etWyjgXcjg.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
		signView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The fragment gets a signature back only through SignResultReceiver, since
					// startActivity delivers no result here.
					Intent intent = new Intent(getActivity(), SignActivity.class);
					startActivity(intent);	
				}			
			});
		// Each icon asks WjbsJbxxFragment to show the soft keyboard for its own field.
		iv_input_wyjg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WjbsJbxxFragment.showSoftInputFromWindow(etWyjgXcjg);
			}
		});
		iv_input_wylx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WjbsJbxxFragment.showSoftInputFromWindow(etWylxXcjg);
            }
        });
		iv_input_wyjl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WjbsJbxxFragment.showSoftInputFromWindow(etWyjlXcjg);
            }
        });
	}
	
	/**
	 * Fills the inputs and signature image from gallery, then records the baselines and loads the
	 * audio clips.
	 */
	private void initDatas() {
		if (gallery == null) {
			return;
		}	
		// Only the first field's enabled state follows the preview flag here.
		if (!mIsOnlinePreview) {
			etWyjgXcjg.setEnabled(true);
		} else {
			etWyjgXcjg.setEnabled(false);
		}
		
		// A null or empty value leaves the field's layout text in place.
		if (gallery.getWyjg() != null && !gallery.getWyjg().equals("")) {
			etWyjgXcjg.setText(gallery.getWyjg());
		}
		if (gallery.getWylx() != null && !gallery.getWylx().equals("")) {
			etWylxXcjg.setText(gallery.getWylx());
		}
		if (gallery.getWyjl() != null && !gallery.getWyjl().equals("")) {
			etWyjlXcjg.setText(gallery.getWyjl());
		}
		if (gallery.getSign() != null && !gallery.getSign().equals("")) {
			signImg.setImageBitmap(BitmapFactory.decodeByteArray(
					Base64Codec.decode(gallery.getSign()), 0,
					Base64Codec.decode(gallery.getSign()).length));
		}
		// Baselines come from the record, not the inputs, and newSign starts equal to originSign
		// so an untouched signature reads as unchanged.
		originWyjg = gallery.getWyjg();
		originWylx = gallery.getWylx();
		originWyjl = gallery.getWyjl();
		originSign = gallery.getSign();
		newSign = gallery.getSign();
		// audioMedias is the list handed to the adapter in initRecycler, so it is cleared and
		// refilled in place.
		audioMedias.clear();
		if (mIsOnlinePreview) {
			if (!CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
				return;
			}

			for (Media m : gallery.getOnlineMediaList()) {
				// Type 3 selects audio here, the same type the offline branch asks TaskDao for.
				if (m.getType() == 3) {
					audioMedias.add(m);
				}
			}
			// Sorts ascending by the time string after StringUtil.getString on each side; the
			// comparison is lexicographic, so it follows time order only when the strings share
			// one fixed format.
			Collections.sort(audioMedias, new Comparator<Media>() {
				@Override 
	            public int compare(Media o1, Media o2) { 
	                return StringUtil.getString(o1.getTime(), "null", "").compareTo(StringUtil.getString(o2.getTime(), "null", "")); 
	            } 
			 }); 
			
			if (audioAdapter != null) {
				audioAdapter.notifyDataSetChanged();
			}
		} else {
			// The offline branch has TaskDao fill audioMedias in ascending order; on failure the
			// error text is shown in a toast.
			if (TaskDao.getInstance(getActivity()).loadMediaByGalleryId(gallery.getId(),
	                3, SortType.Asc, audioMedias, error)) {
	           
	            if(audioAdapter != null)
	            audioAdapter.notifyDataSetChanged();
		   } else {
	            Toast.makeText(getActivity(), "获取语音失败：" + error, Toast.LENGTH_SHORT).show();
	       }
		}
	}
		
	@Override
	public void setOrginGallery(Gallery orgGallery) {
		if (orgGallery instanceof TaskXcJgTb) {
			TaskXcJgTb gallery = (TaskXcJgTb) orgGallery;
			originWyjg = gallery.getWyjg();
			originWylx = gallery.getWylx();
			originWyjl = gallery.getWyjl();
		}
	}
	
	@Override
	public boolean checkChange() {
		if (!StringUtil.getString(etWyjgXcjg.getText().toString(), "")
                .equals(StringUtil.getString(originWyjg, ""))) {
			isChange = true;
        }       
        if (!StringUtil.getString(etWylxXcjg.getText().toString(), "")
                .equals(StringUtil.getString(originWylx, ""))) {
        	isChange = true;
        }
        if (!StringUtil.getString(etWyjlXcjg.getText().toString(), "")
                .equals(StringUtil.getString(originWyjl, ""))) {
        	isChange = true;
        }
        if (!StringUtil.getString(newSign, "")
                .equals(StringUtil.getString(originSign, ""))) {
        	isChange = true;
        }
		return isChange;
	}
	
	@Override
	public boolean checkChangeWithoutAudio() {
		if (!StringUtil.getString(etWyjgXcjg.getText().toString(), "")
                .equals(StringUtil.getString(originWyjg, ""))) {
			return true;
        }       
        if (!StringUtil.getString(etWylxXcjg.getText().toString(), "")
                .equals(StringUtil.getString(originWylx, ""))) {
        	return true;
        }
        if (!StringUtil.getString(etWyjlXcjg.getText().toString(), "")
                .equals(StringUtil.getString(originWyjl, ""))) {
        	return true;
        }
        if (!StringUtil.getString(newSign, "")
                .equals(StringUtil.getString(originSign, ""))) {
        	return true;
        }
		return false;
	}
	
	@Override
	public boolean save(Gallery dbGallery) {
		if (dbGallery instanceof TaskXcJgTb) {
			TaskXcJgTb gallery = (TaskXcJgTb) dbGallery;
			gallery.setWyjg(etWyjgXcjg.getText().toString());
			gallery.setWyjl(etWyjlXcjg.getText().toString());
			gallery.setWylx(etWylxXcjg.getText().toString());
			gallery.setSign(newSign);
		}
		return true;
	}
	
	@Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

	 /**
     * 添加语音类型的Media
     * 
     * @param media
     */
    @Override
    public void addAudio(Media media) {
        // The new clip goes at the end. With an adapter present every item is unmarked first, so
        // no row restarts a playing animation on rebind; without one, only the list and isChange
        // change.
        audioMedias.add(media);
        isChange = true;
        if (audioAdapter != null) {
        
            for (Media temp : audioMedias) {
                temp.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }
}
