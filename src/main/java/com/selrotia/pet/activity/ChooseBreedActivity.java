/*
 * Lets the user pick a pet breed and returns it to the caller with result code 1. It posts a
 * request for the breed data, then onDataReceived fills a grid of popular breeds and a list of
 * breed types from the reply. Tapping a popular breed returns its name and id at once; tapping a
 * list row opens ChooseBreedSecActivity, and a result code 1 from there is passed straight back
 * up.
 */
package com.selrotia.pet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrotia.pet.R;
import com.selrotia.pet.adapter.BreedAdapter;
import com.selrotia.pet.model.Breed;
import com.selrotia.pet.model.SimpleBreed;
import com.selrotia.pet.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseBreedActivity extends BaseActivity implements
		OnItemClickListener {

	private static final String TAG = "ChooseBreedActivity";
	/**
	 * The value 1 is the request code for ChooseBreedSecActivity and also the result code set on a
	 * hot-breed tap; onActivityResult forwards only result code 1.
	 */
	private static final int REQUEST_CODE = 1;
	ListView breedListView;
	BreedAdapter breedAdapter;
	ArrayList<Breed> breeds;
	ArrayList<SimpleBreed> hotBreeds;
	FrameLayout listContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hotBreeds = new ArrayList<SimpleBreed>();
		setContentView(R.layout.activity_choose_breed);
		requestBreedList();
	}

	/**
	 * Posts parent_id "0"; the reply is parsed in onDataReceived.
	 */
	private void requestBreedList() {
		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("parent_id", "0");
		postRequest("http://api.app.example/v1/fnpetbreed", pairs, TAG);
	}

	@Override
	protected void initViews() {
		super.initViews();
		topBackView.setImageResource(R.drawable.top_back);
		titleLayout.setVisibility(View.VISIBLE);
		titleView.setText("种类");
		breedListView = (ListView) findViewById(R.id.breedlist);
		breeds = new ArrayList<Breed>();
		breedAdapter = new BreedAdapter(this, breeds);
		breedListView.setAdapter(breedAdapter);
		breedListView.setOnItemClickListener(this);
		listContainer = (FrameLayout) findViewById(R.id.frame_common_list);
		// Horizontal padding for the container that the hot-breed grid is drawn into.
		listContainer.setPadding(AppUtil.getConfigValue(30), 0,
				AppUtil.getConfigValue(30), 0);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.iv_topback:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads common_list into hotBreeds and draws them, then breed.type_list into breeds and
	 * refreshes the adapter; each array element is read as a string and parsed with gson. A
	 * JSONException stops the rest, so without common_list the breed list stays empty too.
	 */
	@Override
	protected void onDataReceived(JSONObject content) {
		super.onDataReceived(content);
		try {
			JSONArray hots = content.getJSONArray("common_list");
			for (int i = 0; i < hots.length(); i++) {
				String hbStr = hots.getString(i);
				hotBreeds.add(gson.fromJson(hbStr,
						SimpleBreed.class));
			}
			addHotBreedViews();

			JSONObject breed = content.getJSONObject("breed");
			JSONArray typelist = breed.getJSONArray("type_list");
			for (int i = 0; i < typelist.length(); i++) {
				String typeStr = typelist.getString(i);
				breeds.add(gson.fromJson(typeStr, Breed.class));
			}
			breedAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no hot breeds the section titles stay hidden and nothing is drawn.
	 */
	private void addHotBreedViews() {
		if (hotBreeds.size() == 0) {
			return;
		}
		TextView hotTitle = (TextView) findViewById(R.id.tv_hot_title);
		TextView tvAllCategory = (TextView) findViewById(R.id.tv_all_category);
		hotTitle.setVisibility(View.VISIBLE);
		tvAllCategory.setVisibility(View.VISIBLE);
		int itemWidth = AppUtil.getConfigValue(165);
		int dividerWidth = AppUtil.getConfigValue(10);
		int itemHeight = AppUtil.getConfigValue(75) + 0;
		// Rows of four items each
		for (int i = 0; i < (hotBreeds.size() - 1) / 4 + 1; i++) {
			// The outer loop rounds the row count up. For 9 breeds that is (9 − 1) / 4 + 1 = 3
			// rows, and this break ends the last row after index 8.
			for (int j = 0; j < 4; j++) {
				if (i * 4 + j >= hotBreeds.size()) {
					break;
				}
				TextView itemView = new TextView(this);
				itemView.setGravity(Gravity.CENTER);
				itemView.setBackgroundResource(R.drawable.choose_breed_item);
				itemView.setTextColor(getResources().getColor(
						R.color.main_font_black));
				itemView.setText(hotBreeds.get(i * 4 + j).getName());
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						itemWidth, itemHeight);
				// Copied into a final local so each listener keeps its own item's index.
				final int position = i * 4 + j;
				itemView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent data = new Intent();
						data.putExtra("pet_breed_name", hotBreeds.get(position)
								.getName());
						data.putExtra("pet_breed_id", hotBreeds.get(position)
								.getId());
						// Returns the chosen hot breed straight to the caller with result code 1.
						setResult(REQUEST_CODE, data);
						finish();
					}
				});
				// Both branches give row 0 a top margin of dividerWidth. Row i sits at (itemHeight
				// + dividerWidth) × i + dividerWidth, so heights of 75 and 10 put row 1 at 95.
				if (i > 0) {
					layoutParams.topMargin = (itemHeight + dividerWidth) * i
							+ dividerWidth;
				} else {
					layoutParams.topMargin = dividerWidth;
				}

				// Columns step by item plus divider: with widths 165 and 10, column 3 starts at 3
				// × 175 = 525 in the same units.
				layoutParams.leftMargin = (itemWidth + dividerWidth) * j;
				layoutParams.rightMargin = dividerWidth;
				itemView.setLayoutParams(layoutParams);
				listContainer.addView(itemView);
			}
		}
	}

	/**
	 * Passes the row's id, the caller's "from" extra (1 by default) and its letter index list to
	 * the second screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ChooseBreedSecActivity.class);
		intent.putExtra("id", breeds.get(position).getId());
		intent.putExtra("from", getIntent().getIntExtra("from", 1));
		intent.putParcelableArrayListExtra("breed", breeds.get(position)
				.getLetter_index_list());
		startActivityForResult(intent, REQUEST_CODE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other results leave this screen open for another choice.
		if (requestCode == REQUEST_CODE && resultCode == 1) {
			setResult(resultCode, data);
			finish();
		}
	}

}
