/*
 * Shows a second-level list of pet breeds with an A–Z side index, and hands the tapped breed back
 * to the caller. The list arrives as a parcelable extra, and onDataReceived can append parsed
 * breeds to the same list. The adapter, the index bar listener and onItemClick all read that one
 * shared breeds list, so adapter positions line up with list indexes. The "from" extra decides how
 * the choice is returned: as an activity result with the breed name and id, or as a broadcast
 * carrying the same extras.
 */
package com.selrotia.pet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selrotia.pet.R;
import com.selrotia.pet.adapter.BreedIndexAdapter;
import com.selrotia.pet.customview.IndexBar;
import com.selrotia.pet.model.BreedChild;
import com.selrotia.pet.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseBreedSecActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "ChooseBreedSecActivity";
    /**
     * Mode in which the choice goes out as a broadcast as well as a bare result code; compared
     * against the "from" extra in onItemClick.
     */
    public static final int RESULT_BROADCAST = 2;
    /**
     * Default mode, in which the breed name and id go back through setResult. This value is also
     * used as the result code in both modes.
     */
    public static final int REQUEST_FROM_FORM = 1;
    /**
     * Shared with the adapter built in initViews, so appending here and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    ArrayList<BreedChild> breeds;
    private ListView breedListView;
    BreedIndexAdapter adapter;
    /**
     * Read once from the "from" extra in onCreate; any value other than the two constants closes
     * the screen without returning anything.
     */
    private int fromMode = REQUEST_FROM_FORM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromMode = getIntent().getIntExtra("from", REQUEST_FROM_FORM);
        breeds = getIntent().getParcelableArrayListExtra("breed");
        // A missing extra becomes an empty list, so the adapter and the later add/get calls never
        // see null.
        if (breeds == null) {
            breeds = new ArrayList<>();
        }
        setContentView(R.layout.activity_choose_breed_sec);
        hideLoadingFrame();
    }

    private void requestBreeds() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("parent_id", "" + getIntent().getIntExtra("id", 0));

        DebugLog.log("id is " + getIntent().getIntExtra("id", 0));
        postRequest("http://api.backend.example/v1/fnpetbreed", params, TAG);
    }

    @Override
    protected void initViews() {
        super.initViews();
        topBackView.setImageResource(R.drawable.top_back);
        titleLayout.setVisibility(View.VISIBLE);
        titleView.setText("品种");
        breedListView = (ListView) findViewById(R.id.breedlist);
        adapter = new BreedIndexAdapter(this, breeds);
        breedListView.setAdapter(adapter);
        breedListView.setOnItemClickListener(this);

        IndexBar indexBar = (IndexBar) findViewById(R.id.index_bar);
        // The index bar gets 27 labels: "#" followed by A through Z.
        indexBar.setSections(buildLetterSections());
        final TextView previewView = (TextView) findViewById(R.id.previewText);

        indexBar.setIndexBarFilter(new IndexBar.OnSectionChangeListener() {
            @Override
            public void onSectionChanged(float y, int height, String sectionText) {
                // A null section means the touch has ended or left the bar, so the floating letter
                // preview is hidden.
                if (sectionText == null) {
                    previewView.setVisibility(View.GONE);
                } else {
                    // Only the first character, upper-cased, is passed to the adapter's
                    // SectionIndexer. A tap on "b" asks for section 'B' and jumps the list to the
                    // position the adapter reports for it.
                    Integer selectItemPosition = ((SectionIndexer) breedListView.getAdapter()).getPositionForSection(sectionText.toUpperCase().charAt(0));

                    if (selectItemPosition != null) {
                        previewView.setVisibility(View.VISIBLE);
                        previewView.setText(sectionText);
                        breedListView.setSelection(selectItemPosition);
                    } else {
                        previewView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private String[] buildLetterSections() {
        // Slot 0 holds "#"; slots 1 to 26 take the letters in order. At i = 1 the char is 'A', and
        // it is incremented each pass until i = 26 gives 'Z'.
        String[] sections = new String[27];
        sections[0] = "#";
        char startInicial = 'A';
        for (int i = 1; i < sections.length; i++) {
            sections[i] = String.valueOf(startInicial);
            startInicial++;
        }
        return sections;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_topback:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDataReceived(JSONObject json) {
        super.onDataReceived(json);
        try {
            // Each element of "list" is read as a string and parsed with Gson into a BreedChild.
            // If a JSONException occurs partway, the items added so far stay in the list, but the
            // adapter is not notified.
            JSONArray jsonList = json.getJSONArray("list");
            for (int i = 0; i < jsonList.length(); i++) {
                String ss = jsonList.getString(i);
                BreedChild child = gson.fromJson(ss, BreedChild.class);
                breeds.add(child);
            }

            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fromMode == REQUEST_FROM_FORM) {
            Intent intent = new Intent();
            // Position indexes straight into breeds, which relies on the adapter showing that list
            // in the same order.
            intent.putExtra("pet_breed_name", breeds.get(position).getName());
            intent.putExtra("pet_breed_id", breeds.get(position).getId());
            setResult(REQUEST_FROM_FORM, intent);
        } else if (fromMode == RESULT_BROADCAST) {
            // In broadcast mode the caller gets only the result code, with no data. The breed name
            // and id travel in the broadcast instead.
            setResult(REQUEST_FROM_FORM);

            Intent intent = new Intent();
            intent.setAction("com.pet.choosepetbreed.broadcast");
            intent.putExtra("pet_breed_name", breeds.get(position).getName());
            intent.putExtra("pet_breed_id", breeds.get(position).getId());
            sendBroadcast(intent);
        }
        // Both modes close the screen after one tap.
        finish();
    }
}
