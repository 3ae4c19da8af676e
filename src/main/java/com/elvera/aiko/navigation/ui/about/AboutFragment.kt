/*
 * Shows the about screen: it adds the app version to the label text already in the layout, and
 * clears the refresh and filter toolbar flags on the activity-scoped HomeViewModel each time it
 * resumes.
 */
package com.elvera.aiko.navigation.ui.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.elvera.aiko.R
import com.elvera.aiko.navigation.ui.home.HomeViewModel
import com.elvera.aiko.utils.Utils

class AboutFragment : Fragment() {
    private val model : HomeViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) :  View {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Reads the label's current text and appends a space plus the version, so the text from
        // the layout works as the prefix.
        requireView().findViewById<TextView>(R.id.txt_version).text =
            requireView().findViewById<TextView>(R.id.txt_version).text.toString() +
        " "+ Utils.getAppVersion(requireActivity())

    }

    override fun onResume() {
        super.onResume()
        model.setToolbarRefresh(false)
        model.setToolbarFilter(false)
    }
}
