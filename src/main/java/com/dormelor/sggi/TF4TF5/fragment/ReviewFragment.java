/*
 * Shows one tab's list of report categories and opens the matching review list when a row is
 * tapped. tabType, restored from the arguments in onCreate, picks the rows from a string array
 * resource and decides whether the plant spinner is shown. For "My Tags" the spinner is filled
 * from the local database, and its selection sets plantCode. onItemClick picks the target activity
 * by row position and passes the title, the tab kind and, for "My Tags", the plant code as intent
 * extras.
 */
package com.dormelor.sggi.TF4TF5.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.misc.Adapter.ReviewAndTagListAdapter;
import com.dormelor.sggi.TF4TF5.misc.Helper.SafetyDBHelper;
import com.dormelor.sggi.TF4TF5.model.Dialog;
import com.dormelor.sggi.TF4TF5.view.ActivityEVReviewList;
import com.dormelor.sggi.TF4TF5.view.ActivityTFReviewList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReviewFragment extends Fragment implements ReviewAndTagListAdapter.ItemClickListener {

    private ReviewAndTagListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Plants read from the local database, in the same order as the spinner's entries, so a
     * spinner position indexes straight into this list; filled only for the "My Tags" tab.
     */
    private ArrayList<Dialog> objPlants;
    public View view = null;
    public SharedPreferences sharedPreferences = null;
    private Spinner spinnerPlant;
    private View separator_line;
    private TextView plant_label;
    /**
     * Code of the plant picked in the spinner; it holds null until the spinner reports a
     * selection.
     */
    private String plantCode;

    private String tabType = null;

    /** The system recreates the fragment with this one; tabType then comes from the arguments. */
    public ReviewFragment() {
    }

    /**
     * tabType must be non-null; it is compared with equalsIgnoreCase throughout, and a value other
     * than "Review" or "My Tags" leaves the list null. It is kept in the arguments, so a recreated
     * fragment gets it back.
     */
    public ReviewFragment(String tabType) {
        this.tabType = tabType;
        Bundle arguments = new Bundle();
        arguments.putString("tabType", tabType);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read again from the arguments so that a fragment the system recreates through the empty
        // constructor also has its tab kind before onCreateView runs.
        tabType = requireArguments().getString("tabType");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_task, container, false);
        spinnerPlant = view.findViewById(R.id.spinnerPlant);
        separator_line = view.findViewById(R.id.separator_line);
        plant_label = view.findViewById(R.id.plant_label);

        // Stays null when tabType matches neither tab name, and the adapter is then given null.
        List<String> listItems = null;
        if (tabType.equalsIgnoreCase("Review")) {
            hideSpinnerUI();
            listItems = Arrays.asList(getResources().getStringArray(R.array.reviewTab));
        } else if (tabType.equalsIgnoreCase("My Tags")) {
            showSpinnerUI();
            // Only this tab reads the plant table, so the Review tab never touches the database.
            bindSpinnerData();
            listItems = Arrays.asList(getResources().getStringArray(R.array.tagsTab));
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        initRecycleView();

        adapter = new ReviewAndTagListAdapter(getActivity(), listItems);
        adapter.notifyDataSetChanged();
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);


        spinnerPlant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The position maps onto objPlants because bindSpinnerData built the spinner's
                // names from that list in order; picking the third name reads the third plant's
                // code.
                plantCode = objPlants.get(position).getCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }

    private void showSpinnerUI() {
        spinnerPlant.setVisibility(View.VISIBLE);
        separator_line.setVisibility(View.VISIBLE);
        plant_label.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so in the Review tab the list also takes the space of the
     * spinner, its label and the line.
     */
    private void hideSpinnerUI() {
        spinnerPlant.setVisibility(View.GONE);
        separator_line.setVisibility(View.GONE);
        plant_label.setVisibility(View.GONE);
    }

    private void initRecycleView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells the RecyclerView that changes to the items won't change its own size, so it can
        // skip re-measuring itself.
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Builds the spinner's labels from each plant's text, keeping list order; the codes stay in
     * objPlants for the selection listener.
     */
    private void bindSpinnerData() {
        SafetyDBHelper dbHelper = new SafetyDBHelper(getActivity());
        objPlants = dbHelper.getPlant();
        List<String> plantNames = new ArrayList<>();
        for (Dialog dialog : objPlants) {
            plantNames.add(dialog.getText());
        }

        ArrayAdapter plantSpinnerAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, plantNames);
        plantSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPlant.setAdapter(plantSpinnerAdapter);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions follow the order of this tab's string array: 0 and 1 open the TF list screen,
        // 2 and 3 open the EV list screen, and any other position opens nothing.
        switch (position) {
            case 0:
                Intent tf4Intent = new Intent(getActivity(), ActivityTFReviewList.class);
                // Review rows pass only a title and the tab kind, while My Tags rows also pass the
                // plant code. If tabType matches neither, the activity still starts, with no
                // extras.
                if (tabType.equalsIgnoreCase("Review")) {
                    tf4Intent.putExtra("title", "Near Miss Incident (TF4)");
                    tf4Intent.putExtra("tabType", tabType);
                } else if (tabType.equalsIgnoreCase("My Tags")) {
                    tf4Intent.putExtra("title", "TF4 Report");
                    // Passes plantCode as it stands when the row is tapped, null if the spinner
                    // has not yet reported a selection.
                    tf4Intent.putExtra("plantCode", plantCode);
                    tf4Intent.putExtra("tabType", tabType);
                }
                startActivity(tf4Intent);
                break;
            case 1:
                Intent tf5Intent = new Intent(getActivity(), ActivityTFReviewList.class);
                if (tabType.equalsIgnoreCase("Review")) {
                    tf5Intent.putExtra("title", "Unsafe Condition (TF5)");
                    tf5Intent.putExtra("tabType", tabType);
                } else if (tabType.equalsIgnoreCase("My Tags")) {
                    tf5Intent.putExtra("title", "TF5 Report");
                    tf5Intent.putExtra("plantCode", plantCode);
                    tf5Intent.putExtra("tabType", tabType);
                }
                startActivity(tf5Intent);
                break;
            case 2:
                Intent ev4Intent = new Intent(getActivity(), ActivityEVReviewList.class);
                if (tabType.equalsIgnoreCase("Review")) {
                    ev4Intent.putExtra("title", "Environment Event");
                    ev4Intent.putExtra("tabType", tabType);
                } else if (tabType.equalsIgnoreCase("My Tags")) {
                    ev4Intent.putExtra("title", "EV4 Report");
                    ev4Intent.putExtra("plantCode", plantCode);
                    ev4Intent.putExtra("tabType", tabType);
                }
                startActivity(ev4Intent);
                break;
            case 3:
                Intent ev5Intent = new Intent(getActivity(), ActivityEVReviewList.class);
                if (tabType.equalsIgnoreCase("Review")) {
                    ev5Intent.putExtra("title", "Environment Event");
                    ev5Intent.putExtra("tabType", tabType);
                } else if (tabType.equalsIgnoreCase("My Tags")) {
                    ev5Intent.putExtra("title", "EV5 Report");
                    ev5Intent.putExtra("plantCode", plantCode);
                    ev5Intent.putExtra("tabType", tabType);
                }
                startActivity(ev5Intent);
                break;
        }
    }
}
