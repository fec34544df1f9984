/*
 * Hosts the category flow inside its own child container. On first creation it puts an
 * ExploreFragment in the frame, passing itself to its constructor as the handler. Each successful
 * "categoryClick" reported back adds a CategoryMediumItemsFragment on top with a back-stack entry,
 * so back returns to the previous child.
 */
package com.ixviro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixviro.R;
import com.ixviro.callBackInterface.CallBackResponse;

public class CategoryMediumContainerFragment extends Fragment implements CallBackResponse {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medium_container, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view created again after a recreation keeps the children that the system restored.
        if (savedInstanceState == null) getChildFragmentManager().beginTransaction().replace(R.id.frameLayout, new ExploreFragment(this)
        ).commit();
    }

    @Override
    public void response(boolean success, Object data, String actionType) {
        if (success) {
            // add rather than replace keeps the fragment below in place under the items screen;
            // failures and other action types are ignored.
            if ("categoryClick".equals(actionType)) {    getChildFragmentManager().beginTransaction().add(R.id.frameLayout, new CategoryMediumItemsFragment(data), "first").addToBackStack("first").commit();
            }
        }
    }
}
