package com.torlavio.tv;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Starts the update download: marks {@code pendingViewRemoval}, swaps the button layout for the
 * progress layout, resets the status texts and runs the download task on a new thread.
 */
public final class DownloadClickListener implements View.OnClickListener {

  public final MainActivity MainAtividad;
  public final LinearLayout nav_menu_layout;
  public final LinearLayout progressLayout;
  public final TextView hidden_view;
  public final TextView invert_circular;
  public final String updateData;
  public final String text_view;
  public final ProgressBar imageview;

    public DownloadClickListener(
            MainActivity mainAtividad,
            LinearLayout nav_menu_layout,
            LinearLayout progressLayout,
            TextView hidden_view,
            TextView invert_circular,
            String updateData,
            String text_view,
            ProgressBar imageview
    ) {
        this.MainAtividad = mainAtividad;
        this.nav_menu_layout = nav_menu_layout;
        this.progressLayout = progressLayout;
        this.hidden_view = hidden_view;
        this.invert_circular = invert_circular;
        this.updateData = updateData;
        this.text_view = text_view;
        this.imageview = imageview;
    }

    @Override
    public final void onClick(View v) {
        MainAtividad.pendingViewRemoval = true;
        if ( nav_menu_layout != null ) nav_menu_layout.setVisibility( View.GONE );
        if ( progressLayout != null ) progressLayout.setVisibility( View.VISIBLE );
        if ( hidden_view != null ) hidden_view.setText( "Iniciando descarga segura..." );
        if ( invert_circular != null ) invert_circular.setText( "0%" );
        new Thread( new AppBackgroundTask(
                MainAtividad,
                updateData,
                text_view,
                 imageview,
                invert_circular,
                hidden_view,
                nav_menu_layout,
                progressLayout,
            0
        ) ).start();
    }
}
