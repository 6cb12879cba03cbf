/*
 * Shows images from a list of URI strings in a RecyclerView. Tapping an image opens a confirm
 * dialog. Its confirm button reports that position to RemoveImage and closes the dialog, leaving
 * the removal to the caller; cancel just closes it. One dialog, made without a title bar in the
 * constructor, is reused for every tap.
 */
package com.galrinia.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrinia.utility.Utility;

import java.util.ArrayList;

/**
 * ---------------------------------------------------------------------------------------------------
 * Purpose: This Class contain Adapter for Image List
 * ---------------------------------------------------------------------------------------------------
 */
public class ImageUploadRVA extends RecyclerView.Adapter<ImageUploadRVA.ViewHolder> {
    private Context context;
    private ArrayList<String> imagefile;
    /**
     * Last row view inflated; each onCreateViewHolder call overwrites it.
     */
    private View view;
    RemoveImage removeImage;
    private Dialog ConformDeleteDialog;
    public ImageUploadRVA(Context context, ArrayList<String> imagefile, RemoveImage removeImage) {
        this.context = context;
        this.imagefile = imagefile;
        this.removeImage = removeImage;
        Utility.printLog("RegistrationAct " + imagefile);
        ConformDeleteDialog = new Dialog(context);
        // A window feature must be requested before any content is set, so this runs here, before
        // ConformDialog calls setContentView.
        ConformDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    /*----------------------------------------------------------------------------------------
     *Override method To Set The Layout
     *--------------------------------------------------------------------------------------*/
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(2131492985, parent, false);
        return new ViewHolder(view);

    }

    /*----------------------------------------------------------------------------------------
     * To Set The DATA According to position
     *--------------------------------------------------------------------------------------*/
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Utility.printLog("I am inside onBindViewHolder   :  " + imagefile.get(position));
        // The listener keeps the position given at bind, and that index is what confirm reports.
        holder.iv_licence.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              ConformDialog(position);
                                          }
                                      }

        );
        // Each string is parsed as a URI and loaded straight into the row's ImageView.
        holder.iv_licence.setImageURI(Uri.parse(imagefile.get(position)));
    }

    /*----------------------------------------------------------------------------------------
     *To get the total number of list
     *--------------------------------------------------------------------------------------*/
    @Override
    public int getItemCount() {
        return imagefile.size();
    }

    /**
     * This class is used for getting the views from the
     * layout XML and showing its reference to the java
     * file.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_licence;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_licence = (ImageView) itemView.findViewById(2131296451);
        }
    }

    /**
     * Sets the dialog content on each call, so its buttons are new views and get new listeners
     * bound to this position.
     */
    public void ConformDialog(final int position) {
        ConformDeleteDialog.setContentView(2131492943);
        ConformDeleteDialog.setCanceledOnTouchOutside(false);
        ConformDeleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable());

        ConformDeleteDialog.show();


        final TextView conform = (TextView) ConformDeleteDialog.findViewById(2131296905);
        TextView cancel = (TextView) ConformDeleteDialog.findViewById(2131296853);

        conform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The caller is told first, then the dialog closes; the list and the rows are not
                // changed here.
                removeImage.ImageRemoved(position);

                ConformDeleteDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConformDeleteDialog.dismiss();
            }
        });
    }

    /**
     * Implemented by the owner of the list, which receives the index confirmed for removal.
     */
    public interface RemoveImage {
        void ImageRemoved(int pos);
    }
}
