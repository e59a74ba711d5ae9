/*
 * Binds Tag records to review_adapter rows and opens a detail screen when a row is tapped. The tab
 * string given at construction decides both how a row is drawn and where a click goes. "Tag"
 * expects long shift and tag-type names and opens ActivityTagStatusDetails with every tag field as
 * an extra. "Review" and "Task" open ActivityTagReviewedDetails with only the tag number. Any tab
 * other than "Tag" is drawn from one-letter tag-type codes, and ViewHolder, as an inner class,
 * reads the adapter's context, list, tab and objIntent fields directly.
 */
package com.dormelor.sggi.TF4TF5.misc.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.sggi.TF4TF5.R;
import com.dormelor.sggi.TF4TF5.model.Tag;
import com.dormelor.sggi.TF4TF5.view.ActivityTagReviewedDetails;
import com.dormelor.sggi.TF4TF5.view.ActivityTagStatusDetails;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    Context context;
    /**
     * The constructor replaces this empty list with its argument, kept by reference.
     */
    List<Tag> reviewList = new ArrayList<>();
    /**
     * Compared case-insensitively against "Tag", "Review" and "Task".
     */
    String tab;
    /**
     * Shared by all rows; each click overwrites it with a new Intent before starting the activity.
     */
    Intent objIntent = null;

    public RecyclerAdapter(Context context, List<Tag> reviewList, String tab) {
        this.reviewList = reviewList;
        this.context = context;
        this.tab = tab;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.review_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(reviewList.get(position).getAnomalyDesc());
        holder.product.setText(reviewList.get(position).getMachine());
        // Plant and work center are joined with a hyphen, e.g. plant "P1" and work center "WC2"
        // show "P1-WC2".
        holder.location.setText(reviewList.get(position).getPlant() + "-" + reviewList.get(position).getWorkCenter());
        holder.dateTime.setText(reviewList.get(position).getTaggedDate());

        // "Tag" rows carry full names such as "Shift-B" and "Maintenance"; other tabs carry short
        // codes, handled in the else branch.
        if (tab.equalsIgnoreCase("Tag")) {
            // Only the three known shift names set text, built from the R.string.Shift resource
            // plus a suffix, e.g. "Shift-A" becomes that string plus "-A". Any other value sets no
            // shift text.
            if (reviewList.get(position).getTaggedShift().equalsIgnoreCase("Shift-A")) {
                holder.shift.setText(context.getString(R.string.Shift) + "-A");
            } else if (reviewList.get(position).getTaggedShift().equalsIgnoreCase("Shift-B")) {
                holder.shift.setText(context.getString(R.string.Shift) + "-B");
            } else if (reviewList.get(position).getTaggedShift().equalsIgnoreCase("Shift-C")) {
                holder.shift.setText(context.getString(R.string.Shift) + "-C");
            }

            String tagType = reviewList.get(position).getTagType();
            // equals is case-sensitive, unlike the tab check, so "production" sets no icon.
            if (tagType.equals("Production")) {
                holder.image.setImageResource(R.drawable.production_icon_menu);
            } else if (tagType.equals("Maintenance")) {
                holder.image.setImageResource(R.drawable.maintenance_icon_menu);
            } else if (tagType.equals("Safety")) {
                holder.image.setImageResource(R.drawable.safety_icon_menu);
            }
        } else {
            // The raw shift value follows the resource string and a hyphen, e.g. "B" becomes the
            // Shift string plus "-B".
            holder.shift.setText(context.getString(R.string.Shift) + "-" + reviewList.get(position).getTaggedShift());

            String tagType = reviewList.get(position).getTagType();
            // P, M and S map to the same three icons as the full names in the Tag branch; any
            // other code sets no icon.
            if (tagType.equals("P")) {
                holder.image.setImageResource(R.drawable.production_icon_menu);
            } else if (tagType.equals("M")) {
                holder.image.setImageResource(R.drawable.maintenance_icon_menu);
            } else if (tagType.equals("S")) {
                holder.image.setImageResource(R.drawable.safety_icon_menu);
            }
        }

    }

    @Override
    public int getItemCount() {
        return reviewList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, product, location, dateTime, shift;
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            location = (TextView) itemView.findViewById(R.id.location);
            product = (TextView) itemView.findViewById(R.id.product);
            dateTime = (TextView) itemView.findViewById(R.id.date_time);
            shift = (TextView) itemView.findViewById(R.id.shift);
            image = (ImageView) itemView.findViewById(R.id.icon);


            // One listener per holder. It looks up the tag by getAdapterPosition at click time, so
            // the tapped row's current data is used. Tabs other than Review, Task or Tag make the
            // click do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tab.equalsIgnoreCase("Review")) {
                        objIntent = new Intent(context, ActivityTagReviewedDetails.class);
                        objIntent.putExtra("TagNumber", reviewList.get(getAdapterPosition()).getTagNo());
                        context.startActivity(objIntent);
                    } else if (tab.equalsIgnoreCase("Task")) {
                        objIntent = new Intent(context, ActivityTagReviewedDetails.class);
                        objIntent.putExtra("TagNumber", reviewList.get(getAdapterPosition()).getTagNo());
                        context.startActivity(objIntent);
                    } else if (tab.equalsIgnoreCase("Tag")) {
                        // The status screen gets each displayed field plus the review and closing
                        // data as separate extras keyed by field name.
                        objIntent = new Intent(context, ActivityTagStatusDetails.class);
                        objIntent.putExtra("TagNumber", reviewList.get(getAdapterPosition()).getTagNo());
                        objIntent.putExtra("TagType", reviewList.get(getAdapterPosition()).getTagType());
                        objIntent.putExtra("Plant", reviewList.get(getAdapterPosition()).getPlant());
                        objIntent.putExtra("WorkCenter", reviewList.get(getAdapterPosition()).getWorkCenter());
                        objIntent.putExtra("Machine", reviewList.get(getAdapterPosition()).getMachine());
                        objIntent.putExtra("TaggedBy", reviewList.get(getAdapterPosition()).getTaggedBy());
                        objIntent.putExtra("TaggedDate", reviewList.get(getAdapterPosition()).getTaggedDate());
                        objIntent.putExtra("TaggedRemarks", reviewList.get(getAdapterPosition()).getTaggedRemarks());
                        objIntent.putExtra("ReviewedBy", reviewList.get(getAdapterPosition()).getReviewedBy());
                        objIntent.putExtra("ReviewedDate", reviewList.get(getAdapterPosition()).getReviewedDate());
                        objIntent.putExtra("ClosedBy", reviewList.get(getAdapterPosition()).getClosedBy());
                        objIntent.putExtra("ClosedDate", reviewList.get(getAdapterPosition()).getClosedDate());
                        objIntent.putExtra("ClosedRemarks", reviewList.get(getAdapterPosition()).getClosedRemarks());
                        objIntent.putExtra("TaggedShift", reviewList.get(getAdapterPosition()).getTaggedShift());
                        objIntent.putExtra("Criticality", reviewList.get(getAdapterPosition()).getCriticality());
                        objIntent.putExtra("AnomalyDesc", reviewList.get(getAdapterPosition()).getAnomalyDesc());
                        objIntent.putExtra("TagStatus", reviewList.get(getAdapterPosition()).getTagStatus());
                        context.startActivity(objIntent);
                    }
                }
            });
        }
    }
}
