/*
 * Hosts a sectioned friend list with a pinned section header, a section switcher for jumping
 * between sections, and a blank view shown while the list is empty. onFinishInflate looks up the
 * child views, and init then builds the FriendSectionAdapter and wires it to them. init must
 * therefore run after inflation and before search or updateFriendList, which both use the adapter
 * without a null check. updateFriendList hands the friends to the adapter with a name-based sort
 * key. When sorting finishes, it refreshes the switcher's sections and notifies the OnSortedItem
 * listener, which is called around that work.
 */
package com.nd.commplatform.friend;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.list.FriendItemHolder;
import com.nd.commplatform.list.ListItemCallbacks;
import com.nd.commplatform.model.FriendInfo;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdFriendSectionListItem;
import com.nd.commplatform.widget.NdListBlankView;

public class NdFriendSectionPanel extends RelativeLayout {
	
	/**
	 * Receives the FriendInfo of a tapped row, but only when the adapter returns a non-null item
	 * for the tapped position.
	 */
	public interface OnChoiceListItem {
		void onChoiceListItem(FriendInfo friendInfo);
	}
	
	/**
	 * beforeSorted fires at the start of updateFriendList; afterSorted fires once the adapter
	 * reports sorting done, after the sections and the empty hint are refreshed.
	 */
	public interface OnSortedItem {
		void beforeSorted();
		void afterSorted();
	}

	private FriendHeaderListView mListView;
	private FriendSectionSwitcher mSwitcher;
	private NdListBlankView mBlankView;
	private FriendSectionAdapter<FriendInfo> mAdapter;
	
	private OnChoiceListItem mListener;
	private OnSortedItem mSortedListener;
	
	public NdFriendSectionPanel(Context context) {
		super(context);
	}

	public NdFriendSectionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdFriendSectionPanel(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Can be called before init, because a null adapter is skipped.
	 */
	public void destroy() {
		if (mAdapter != null) {
			mAdapter.release();
		}
	}
	
	public void init() {
		mAdapter = new FriendSectionAdapter<FriendInfo>(super.getContext());
		mAdapter.setCallbacks(new FriendSectionAdapter.Callbacks<FriendInfo>() {

			@Override
			public void onClick(FriendItemHolder holder) {
				if (mListener != null) {
					// Looks the row's data up by the holder's current position, so the click
					// reports whatever item the adapter now holds there; with no listener set, the
					// click is dropped.
					int position = holder.getPosition();
					FriendInfo friendInfo = (FriendInfo) mAdapter.getItem(position);
					if (friendInfo != null) {
						mListener.onChoiceListItem(friendInfo);
					}
				}
			}

			@Override
			public View onInflateListItem(LayoutInflater layoutInflater) {
				return (NdFriendSectionListItem)layoutInflater.inflate(AppResourceIds.layout.friend_section_list_item, null);
			}

			@Override
			public FriendItemHolder onInitListItemHolder(View view) {
				return new FriendItemHolder((NdFriendSectionListItem)view, new ListItemCallbacks<FriendInfo>() {
					
					@Override
					public String getName() {
						// Shows the remark name, falling back to the nickname when the remark is
						// null or empty.
						String name = mWrapperData.getRemarkName();
						if (name == null || name.equals("")) {
							name = mWrapperData.getNickName();
						}
						return name;
					}
					
					@Override
					public String getUin() {
						return mWrapperData.getUin();
					}

					@Override
					public String getContent() {
						return mWrapperData.getEmotion();
					}

					@Override
					public String getChecksum() {
						return mWrapperData.getCheckSum();
					}
					
					@Override
					public void setChecksum(String checksum) {
						mWrapperData.setCheckSum(checksum);
					}
				});
			}
			
			@Override
			public void onListViewDataResult(final boolean searching) {
				// While searching, the switcher is hidden as INVISIBLE so it keeps its layout
				// space, and the empty hint reads as no search result. Otherwise the switcher
				// shows again with the empty-friend-list hint. The hint is only set while the list
				// view has an empty view.
				if (searching) {
					if (mListView.getEmptyView() != null) {
						mBlankView.setNoDataHint(AppResourceIds.string.no_search_result);
					}
					mSwitcher.setVisibility(View.INVISIBLE);
				} else {
					if (mListView.getEmptyView() != null) {
						mBlankView.setNoDataHint(AppResourceIds.string.empty_friend_list);
					}
					mSwitcher.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onLoadListItem(Object holder, FriendInfo data, String section, boolean isSectionStart) {
				FriendItemHolder h = (FriendItemHolder)holder;
				h.bind(data, isSectionStart, section);
			}

			@Override
			public Object onPrepareListViewHeaderHolder(View header) {
				// Caches the indicator text, its original colors and the header background once,
				// so onLoadListViewHeader can restyle them without repeated view lookups.
				FriendHeaderHolder holder = new FriendHeaderHolder();
				holder.mIndicatorTxt = (TextView)header.findViewById(AppResourceIds.id.section_indicator);
				holder.mTextColor = holder.mIndicatorTxt.getTextColors();
				holder.mBackground = header.getBackground();
				return holder;
			}

			@Override
			public void onLoadListViewHeader(Object holder, String section, int alpha) {
				FriendHeaderHolder h = (FriendHeaderHolder)holder;
				h.mIndicatorTxt.setText(section);
				// mutate() gives this header its own drawable state, so changing the alpha does
				// not fade other drawables sharing the same background.
				h.mBackground.mutate().setAlpha(alpha);

				// Full opacity restores the original ColorStateList. Any other alpha builds a
				// single color from the default color; e.g. alpha 128 on opaque black gives
				// argb(128,0,0,0), dropping any per-state colors while faded.
				if (alpha == 255) {
					h.mIndicatorTxt.setTextColor(h.mTextColor);
				} else {
					ColorStateList textColors = h.mTextColor;
					int orgColor = textColors.getDefaultColor();
					h.mIndicatorTxt.setTextColor(Color.argb(alpha, Color.red(orgColor), Color.green(orgColor), Color.blue(orgColor)));
				}
			}
		});
		mListView.setAdapter(mAdapter);
		LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with the list as parent but not attached, so layout params come from the list.
		View pinnedHeaderView = inflater.inflate(AppResourceIds.layout.friend_section_header, mListView, false);
		mListView.setPinnedHeaderView(pinnedHeaderView);
		
		mListView.setOnScrollListener(mAdapter);
		
		mSwitcher.setOnSwitchSectionListener(new FriendSectionSwitcher.OnSwitchSectionListener() {
			
			@Override
			public void onSwitchSection(int sectionIndex) {
				if (mAdapter != null && mListView != null) {
					// A negative position means the section has no row, so the jump is skipped;
					// otherwise the section's first row is placed at the top edge.
					int position = mAdapter.getPositionForSection(sectionIndex);
					if (position >= 0) {
						mListView.setSelectionFromTop(position, 0);
					}
				}
			}
		});
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mListView = (FriendHeaderListView) findViewById(AppResourceIds.id.section_list);
		mSwitcher = (FriendSectionSwitcher) findViewById(AppResourceIds.id.section_switcher);
		mBlankView = (NdListBlankView) findViewById(AppResourceIds.id.blank_view);
		// Makes the blank view the list's empty view, which the later hint updates rely on by
		// checking getEmptyView.
		mBlankView.setLoadingDefaultHint(0);
		mListView.setEmptyView(mBlankView);
	}

	public void search(String key) {
		mAdapter.search(key);
	}
	
	public void setOnChoiceListItem(OnChoiceListItem l) {
		mListener = l;
	}
	
	public void setOnSortedItem(OnSortedItem l) {
		mSortedListener = l;
	}
	
	public void updateFriendList(FriendInfo[] friendArray) {
		if (mSortedListener != null) {
			mSortedListener.beforeSorted();
		}
		
		mBlankView.setLoadingDefaultHint(0);
		
		mAdapter.updateItems(friendArray, new ItemConverter<FriendInfo>() {

			@Override
			public String convert(FriendInfo item) {
				// The sort key is the remark name unless it is null or only whitespace, in which
				// case the nickname is used; e.g. a remark of two spaces sorts by nickname.
				String key = item.getRemarkName();
				if (key == null || key.trim().equals("")) {
					key = item.getNickName();
				}
				return key;
			}
		}, new FriendSectionAdapter.SortListener<FriendInfo>() {

			@Override
			public void onSortedFriendDone() {
				// Sections are pushed to the switcher before afterSorted is called, so the
				// switcher already matches the new data when the listener runs.
				mSwitcher.setSection((String[]) mAdapter.getSections());
				if (!mAdapter.isSorted()) {
					mAdapter.notifyDataSetChanged();
				}
				if (mListView.getEmptyView() != null) {
					mBlankView.setNoDataHint(AppResourceIds.string.empty_friend_list);
				}
				
				if (mSortedListener != null) {
					mSortedListener.afterSorted();
				}
			}
		});
	}
	
	/**
	 * Per-header view cache built by onPrepareListViewHeaderHolder; mTextColor keeps the original
	 * colors so fading can be undone at full alpha.
	 */
	private static final class FriendHeaderHolder {
		public TextView mIndicatorTxt;
		public ColorStateList mTextColor;
		public Drawable mBackground;
	}
}
