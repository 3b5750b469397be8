/*
 * Shows a three-column grid of promoted apps the user can open, plus a bouncing button that
 * reports back through FinishListener. onCreateView fills appsList from ManualPromotions and posts
 * a message to handlerAdapter. The handler waits until the RecyclerView has a height, then
 * attaches a PromotionsAdapter sized from that height. A server path also exists: setupFragment
 * builds APIMethods, sets the query fields through updateParams and calls getContentsInfo with
 * mode 0; updateView appends the returned items and posts the same handler message. The query
 * fields are shared state that updateParams writes and getContents reads, and manageState toggles
 * the loading, empty and error overlays.
 */
package com.ixbeza.nikipoo.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.viewanimator.ViewAnimator;
import com.ixbeza.nikipoo.BuildConfig;
import com.ixbeza.nikipoo.Const;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.model.ContentParams;
import com.ixbeza.nikipoo.interfaces.SimpleItemClickListener;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.ui.activities.MainActivity;
import com.ixbeza.nikipoo.ui.adapters.PromotionsAdapter;
import com.ixbeza.nikipoo.utils.ManualPromotions;
import com.ixbeza.nikipoo.utils.Utils;

import java.util.ArrayList;

public class FragmentPromotions extends Fragment implements View.OnClickListener, SimpleItemClickListener, ToView {

	public static final int STATE_LOADING = 0;
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_NO_ITEM = 2;
	public static final int STATE_ERROR = 3;

	private LinearLayout llLoading, llNoItem, llError;
	private Button btnReload;
	private RecyclerView rcvItems;
	private View view;
	private APIMethods api;

	/**
	 * Backing list for the adapter: loadStaticData replaces the reference, updateView appends to
	 * it, and showApp indexes into it by adapter position.
	 */
	private ArrayList<Content> appsList = new ArrayList<>();
	/**
	 * Query fields read by getContents; updateParams overwrites all of them except title, which
	 * stays null.
	 */
	private String title = null;
	private int championId = -1;
	private int contentTypeId = 0;
	private int contentTypeDetailId = 0;
	private int languageId = 0;
	private int featured = -1;
	private int orderBy = 0;
	private int orderByDirection = 0;
	private int[] tagsInclude = null;
	private int[] tagsExclude = null;

	/**
	 * Called when ivGoToApp is tapped, so setListener must run before that tap.
	 */
	private FinishListener listener;
	private ImageView ivGoToApp;

	/**
	 * This handler gives RecyclerView time to measure and finds height of its items.
	 */
	private Handler handlerAdapter = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Drops the message once the fragment is no longer attached, since getActivity would
			// then return null.
			if (!isAdded())
				return false;
			// Before layout the height is 0, so the handler reposts itself every 50 ms until
			// measurement has happened.
			if (rcvItems.getHeight() == 0)
				handlerAdapter.sendEmptyMessageDelayed(0, 50);
			else {
				// Integer arithmetic multiplies first, so a 1400 px list gives 1400 * 5 / 14 = 500
				// and a 1000 px list gives 357; the result is handed to the adapter.
				int h = rcvItems.getHeight() * 5 / 14;
				// Each run builds a new adapter over the current appsList, so posting again after
				// the list changes redraws the grid.
				rcvItems.setAdapter(new PromotionsAdapter((MainActivity) getActivity(), FragmentPromotions.this, appsList, h));
				// GridLayoutManager extends LinearLayoutManager, which is why scroll can cast it.
				rcvItems.setLayoutManager(new GridLayoutManager(getActivity(), 3));
			}
			return false;
		}
	});

	public interface FinishListener {
		void onFinish();
	}

	public void setListener(FinishListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = getLayoutInflater().inflate(R.layout.fragment_promotions, null);
		setWidgetReferences();
		setWidgetListeners();

		// Loads the built-in promotion list and schedules the adapter setup.
		loadStaticData();
		this.animate();

		return view;
	}

	private void setWidgetReferences() {
		ivGoToApp = view.findViewById(R.id.ivGoToApp);
		rcvItems = view.findViewById(R.id.rcvItems);
		llLoading = view.findViewById(R.id.llLoading);
		llNoItem = view.findViewById(R.id.llNoItem);
		llError = view.findViewById(R.id.llError);
		btnReload = view.findViewById(R.id.btnReload);
	}

	private void setWidgetListeners() {
		btnReload.setOnClickListener(this);
		ivGoToApp.setOnClickListener(this);
	}

	private void animate() {
		ViewAnimator.animate(ivGoToApp).bounce().repeatCount(20).start();
	}

	private void setupFragment() {
		api = new APIMethods(this);

		// Order matters: the list is emptied and the query fields are set before getContents reads
		// them.
		manageState(STATE_LOADING);
		appsList.clear();
		updateParams();
		getContents();
	}

	private void loadStaticData() {
		// Replaces the list reference, so an adapter built earlier keeps pointing at the old list
		// until the handler builds a new one.
		appsList = ManualPromotions.get();
		handlerAdapter.sendEmptyMessageDelayed(0, 50);
	}

	private void showApp(int position) {
		Content app = appsList.get(position);
		// Launches the content's URL with MainActivity.USER_INFO_UPDATE as request code and passes
		// the content id along.
		Utils.launchActionViewForResult(getActivity(), app.getUrl(), MainActivity.USER_INFO_UPDATE, app.getContentId());
	}

	private void manageState(int state) {

		// Loading leaves llNoItem as it was; every other state sets all three overlays.
		if (state == STATE_LOADING) {
			llLoading.setVisibility(View.VISIBLE);
			llError.setVisibility(View.INVISIBLE);
		}

		else if (state == STATE_SUCCESS) {
			llLoading.setVisibility(View.INVISIBLE);
			llNoItem.setVisibility(View.INVISIBLE);
			llError.setVisibility(View.INVISIBLE);
		}

		else if (state == STATE_NO_ITEM) {
			llLoading.setVisibility(View.INVISIBLE);
			llNoItem.setVisibility(View.VISIBLE);
			llError.setVisibility(View.INVISIBLE);
		}

		else if (state == STATE_ERROR) {
			llLoading.setVisibility(View.INVISIBLE);
			llNoItem.setVisibility(View.INVISIBLE);
			llError.setVisibility(View.VISIBLE);
		}
	}

	private void getContents() {
		// Reads whatever updateParams last stored; the trailing literals 1 and 50 go to
		// getContentsInfoParams as given.
		api.getContentsInfo(0, SharedPref.getAccessToken(getActivity()),
				ContentParams.getContentsInfoParams(title, championId, contentTypeId,
				contentTypeDetailId, languageId, featured, orderBy, orderByDirection,
				tagsInclude, tagsExclude, 1, 50));
	}

	private void updateParams() {

		// These locals shadow the fields of the same names; the overload below is what copies them
		// into the fields.
		int championId = Const.CHAMPION_ID_ALL;
		int contentTypeId = Const.CONTENT_TYPE_GAME;
		int contentTypeDetailId = Const.DETAIL_GAME_MARKET;
		int languageId = Const.LANGUAGE_DEFAULT;
		int featured = Const.FEATURE_DEFAULT;
		int orderBy = Const.ORDER_BY_FEATURED;
		int orderByDirection = Const.ORDER_DIRECTION_DESCENDING;
		// Requests only items tagged TAG_CAFE_BAZAAR and excludes nothing.
		int tagsInclude[] = new int[] {Const.TAG_CAFE_BAZAAR};
		int tagsExclude[] = null;

		updateParams(championId, contentTypeId, contentTypeDetailId, languageId, featured, orderBy, orderByDirection, tagsInclude, tagsExclude);
	}

	private void updateParams(int championId, int contentTypeId, int contentTypeDetailId, int languageId,
				int featured, int orderBy, int orderByDirection, int[] tagsInclude, int[] tagsExclude) {

		this.championId = championId;
		this.contentTypeId = contentTypeId;
		this.contentTypeDetailId = contentTypeDetailId;
		this.languageId = languageId;
		this.featured = featured;
		this.orderBy = orderBy;
		this.orderByDirection = orderByDirection;
		this.tagsInclude = tagsInclude;
		this.tagsExclude = tagsExclude;
	}

	/**
	 * Scrolls RecyclerView items by just one item, not several.
	 */
	private void scroll(int direction) {
		// Moves one item at a time: past the last visible item to the right, before the first
		// visible to the left. It stops at the list ends.
		if (direction == View.FOCUS_RIGHT) {
			// Does nothing when the view is gone or has no layout manager yet.
			if (rcvItems == null)
				return;
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rcvItems.getLayoutManager();
			if (linearLayoutManager == null)
				return;
			// With 10 items and item 9 the last one visible, 9 < 9 fails and nothing scrolls; with
			// item 5 last visible it scrolls to 6.
			int visibleItemPos = linearLayoutManager.findLastVisibleItemPosition();
			if (visibleItemPos < appsList.size() -1)
				rcvItems.smoothScrollToPosition(visibleItemPos + 1);
		}

		else if (direction == View.FOCUS_LEFT) {
			if (rcvItems == null)
				return;
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rcvItems.getLayoutManager();
			if (linearLayoutManager == null)
				return;
			int visibleItemPos = linearLayoutManager.findFirstVisibleItemPosition();
			// If position 0 is the first visible item, the start has been reached and nothing
			// scrolls.
			if (visibleItemPos > 0)
				rcvItems.smoothScrollToPosition(visibleItemPos - 1);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnReload) {
			// Reloading keeps appsList as it is, so returned items are appended after any items
			// already held.
			manageState(STATE_LOADING);
			getContents();
		}

		else if (v == ivGoToApp) {
			// Requires listener to have been set through setListener.
			listener.onFinish();
		}
	}

	private void correctList() {
		// Walks the list from the end and passes each item's own URL back through setUrl.
		for (int i = appsList.size() - 1; i >= 0; i--) {
			Content app = appsList.get(i);
			app.setUrl(app.getUrl());
		}
	}

	@Override
	public void updateView(int mode, int result, Object... objects) {
		if (mode == 0) {
			NikiPooResponse nikiPooResponse;
			try {
				// A missing first argument, or one of another type, lands in the catch, which
				// shows the error overlay with the text Error.getText returns for null.
				nikiPooResponse = (NikiPooResponse) objects[0];
			} catch (Exception e) {
				e.printStackTrace();
				manageState(STATE_ERROR);
				TextView tvError = llError.findViewById(R.id.tvError);
				tvError.setText(com.ixbeza.nikipoo.utils.Error.getText(getActivity(), null));
				return;
			}

			if (result == 1) {
				// Unchecked cast: for mode 0 the payload is treated as an ArrayList of Content,
				// and a null list adds nothing.
				ArrayList<Content> list = (ArrayList<Content>) nikiPooResponse.getResponse();
				if (list != null)
					appsList.addAll(list);
				// Only builds whose flavor is ca, mk or irapps run correctList.
				if (Utils.equalsAny(BuildConfig.FLAVOR, "ca", "mk", "irapps"))
					correctList();

				// This line gives RecyclerView time to measure and finds height of its items.
				handlerAdapter.sendEmptyMessageDelayed(0, 50);
				// If the list is still empty after appending, the no-item overlay is shown instead
				// of the grid.
				manageState(appsList.size() > 0 ? STATE_SUCCESS : STATE_NO_ITEM);
			}

			else if (result == 0) {
				manageState(STATE_ERROR);
				TextView tvError = llError.findViewById(R.id.tvError);
				// The server's error message is passed to Error.getText to produce the text shown
				// in llError.
				tvError.setText(com.ixbeza.nikipoo.utils.Error.getText(getActivity(), nikiPooResponse.getErrorMsg()));
			}
		}
	}

	@Override
	public void onItemClick(int position) {
		// position is an index into appsList.
		showApp(position);
	}
}
