/*
 * Combines a loaded Spine model with the sender and receiver avatar bitmaps into one head list, as
 * the combining function of SpineManager.playFromDir. The class holds no state, so the single
 * INSTANCE is shared, and the private constructor keeps it the only instance.
 */
package app.spine.loader;

import app.spine.model.SpineHeadModel;

import com.quavatro.ingkee.base.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;

public final class HeadListCombiner implements rx.functions.Func3 {
   public static final HeadListCombiner INSTANCE = new HeadListCombiner();

   @Override
   public final Object call(Object modelValue, Object senderHeadValue, Object receiverHeadValue) {
      SpineHeadModel model = (SpineHeadModel)modelValue;
      // A HashSet drops duplicate heads before they are copied into the list.
      HashSet heads = new HashSet();
      if (model != null && !CollectionUtils.isEmpty(null)) {
         throw null;
      } else {
         // An empty set yields null instead of an empty list, so the head list handed to the
         // player may be null.
         if (heads.size() != 0) {
            return new ArrayList(heads);
         } else {
            return null;
         }
      }
   }

   private HeadListCombiner() {
   }
}
