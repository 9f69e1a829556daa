/*
 * A WebView-backed fragment that hands view creation straight to the platform WebViewFragment and
 * adds no behaviour of its own.
 */
package com.example.coolgymsdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewFragment;

public class HelperFragment extends WebViewFragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


}
