package com.weldaza.fma.views.fragments.adapters.listeners;

import android.support.v7.widget.RecyclerView;

import com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider;

/**
 * Told when a provider's list has loaded, or has failed to.
 */
public interface AsyncListProviderListener {

    void onAsyncCallSuccess(AsyncListAdapterProvider<?> provider, RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter);

    void onAsyncCallError(AsyncListAdapterProvider<?> provider, String errorMessage);
}
