/*
 * Maps this module's inflated data-binding layouts to their binding classes, and root tags back to
 * layout ids. A static table turns each layout resource id into a local number from 1 to 11.
 * getDataBinder switches on that number and then compares the root view's tag string to choose the
 * binding class; for three layouts a "layout-w600dp" tag selects a different class. getLayoutId
 * works the other way, turning a root tag into a layout id through the nested lookup table.
 * collectDependencies lists three further mappers for layouts this one does not know, since both
 * getDataBinder overloads and getLayoutId answer null or 0 for those.
 */
package com.telverel;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telverel.app.R;
import com.telverel.databinding.AppDetailsListBinding;
import com.telverel.databinding.AppItemBinding;
import com.telverel.databinding.ClickableButtonBinding;
import com.telverel.databinding.NavHostBinding;
import com.telverel.databinding.ProfileBinding;
import com.telverel.databinding.ProfileMirroredBinding;
import com.telverel.databinding.RegistrationBinding;
import com.telverel.databinding.RegistrationScreenLargeBinding;
import com.telverel.databinding.ToggleFrameBinding;
import com.telverel.databinding.VerificationBinding2;
import com.telverel.databinding.VerificationFragmentBinding;
import com.telverel.databinding.VisibleFrameBinding;
import com.telverel.databinding.WebContainerBinding2;
import com.telverel.databinding.WebContentBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * No layout is given local number 0, so SparseIntArray.get's default of 0 for a missing key
   * marks a layout from another module; getDataBinder's "> 0" test relies on that.
   */
  public static final SparseIntArray layoutIdMap = new SparseIntArray(11);

  static {
    layoutIdMap.put(R.layout.telverel_app_item, 1);
    layoutIdMap.put(R.layout.telverel_app_missing_item, 2);
    layoutIdMap.put(R.layout.telverel_solid_spinner, 3);
    layoutIdMap.put(R.layout.telverel_spinner, 4);
    layoutIdMap.put(R.layout.activity_main, 5);
    layoutIdMap.put(R.layout.apps_list_screen, 6);
    layoutIdMap.put(R.layout.error_screen, 7);
    layoutIdMap.put(R.layout.info_screen, 8);
    layoutIdMap.put(R.layout.registration_screen, 9);
    layoutIdMap.put(R.layout.verification_screen, 10);
    layoutIdMap.put(R.layout.web_screen, 11);
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // Capacity 3 fits the three mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new io.brivafen.DataBinderMapperImpl());
    result.add(new io.brivafen.mvvm.DataBinderMapperImpl());
    return result;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.error_screen gives 7 and enters case 7, while an id from another
    // module gives 0, skips the switch and falls through to return null.
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag holds the path string of the layout file the view was inflated from, which the
      // cases below compare. A view without a tag is rejected before any case is chosen.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every local number from 1 to 11 has a case, and each case either returns a binding or
      // throws, so a known layout never reaches the final return.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/telverel_app_item_0".equals(tag)) {
            return new AppItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for telverel_app_item is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/telverel_app_missing_item_0".equals(tag)) {
            return new ClickableButtonBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for telverel_app_missing_item is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/telverel_solid_spinner_0".equals(tag)) {
            return new VisibleFrameBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for telverel_solid_spinner is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/telverel_spinner_0".equals(tag)) {
            return new ToggleFrameBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for telverel_spinner is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/activity_main_0".equals(tag)) {
            return new NavHostBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/apps_list_screen_0".equals(tag)) {
            return new AppDetailsListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for apps_list_screen is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/error_screen_0".equals(tag)) {
            return new ProfileBinding(component, view);
          }
          // error_screen has two layout files sharing one id: "layout/..." yields ProfileBinding
          // and "layout-w600dp/..." yields ProfileMirroredBinding. Any other tag throws.
          if ("layout-w600dp/error_screen_0".equals(tag)) {
            return new ProfileMirroredBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for error_screen is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/info_screen_0".equals(tag)) {
            return new WebContentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for info_screen is invalid. Received: " + tag);
        }
        case  9: {
          // The tags are compared exactly, so the order of these two checks does not change which
          // class is built.
          if ("layout-w600dp/registration_screen_0".equals(tag)) {
            return new RegistrationScreenLargeBinding(component, view);
          }
          if ("layout/registration_screen_0".equals(tag)) {
            return new RegistrationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for registration_screen is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout-w600dp/verification_screen_0".equals(tag)) {
            return new VerificationBinding2(component, view);
          }
          if ("layout/verification_screen_0".equals(tag)) {
            return new VerificationFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for verification_screen is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/web_screen_0".equals(tag)) {
            return new WebContainerBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for web_screen is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutIdMap has no entry for layoutId, meaning the layout belongs to
    // another mapper.
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // An empty array returns null before any lookup. For a known layout this overload only checks
    // that the first view has a tag and still returns null, because no layout here is bound from
    // several root views.
    if(views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  /**
   * The layout id for a root tag, as DataBindingUtil.bind(View) asks it; 0 for a tag of another
   * mapper's layout.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag is treated like a tag from another mapper and yields 0.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/error_screen_0" and "layout-w600dp/error_screen_0" both give
    // R.layout.error_screen, so either variant reports the same id. An unknown tag gives 0.
    Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  /**
   * No field id names are kept here, so every id is unknown to this mapper.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  /**
   * Keeping the table in a nested class means it is built only when getLayoutId first reads sKeys,
   * following Java's rules for class initialization.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      sKeys.put("layout/telverel_app_item_0", R.layout.telverel_app_item);
      sKeys.put("layout/telverel_app_missing_item_0", R.layout.telverel_app_missing_item);
      sKeys.put("layout/telverel_solid_spinner_0", R.layout.telverel_solid_spinner);
      sKeys.put("layout/telverel_spinner_0", R.layout.telverel_spinner);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/apps_list_screen_0", R.layout.apps_list_screen);
      sKeys.put("layout/error_screen_0", R.layout.error_screen);
      sKeys.put("layout-w600dp/error_screen_0", R.layout.error_screen);
      sKeys.put("layout/info_screen_0", R.layout.info_screen);
      sKeys.put("layout/registration_screen_0", R.layout.registration_screen);
      sKeys.put("layout-w600dp/registration_screen_0", R.layout.registration_screen);
      sKeys.put("layout/verification_screen_0", R.layout.verification_screen);
      sKeys.put("layout-w600dp/verification_screen_0", R.layout.verification_screen);
      sKeys.put("layout/web_screen_0", R.layout.web_screen);
    }
  }
}
