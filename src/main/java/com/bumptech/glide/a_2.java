/*
 * Provides static factories for transition options: each builds a fresh instance, applies one
 * setting through the inherited TransitionOptions methods, and casts the self-typed result back to
 * a_2 with the caller's transcode type.
 */
package com.bumptech.glide;

import androidx.annotation.NonNull;
import com.bumptech.glide.request.transition.TransitionFactory;
import com.bumptech.glide.request.transition.ViewPropertyTransition;

public final class a_2<TranscodeType>
    extends TransitionOptions<a_2<TranscodeType>, TranscodeType> {
  /**
   * Passes the int straight to transition, which takes it as a view animation resource id.
   */
  @NonNull
  public static <TranscodeType> a_2<TranscodeType> l(
      int placeholderId) {
    // The cast holds because transition returns this same new instance, typed only as the generic
    // self parameter.
    return (a_2<TranscodeType>)
        new a_2<TranscodeType>().transition(placeholderId);
  }

  @NonNull
  public static <TranscodeType> a_2<TranscodeType> m(
      @NonNull TransitionFactory<? super TranscodeType> transitionOptions) {
    return (a_2<TranscodeType>)
        new a_2<TranscodeType>().transition(transitionOptions);
  }

  @NonNull
  public static <TranscodeType> a_2<TranscodeType> n(
      @NonNull ViewPropertyTransition.Animator transitionFactory) {
    return (a_2<TranscodeType>)
        new a_2<TranscodeType>().transition(transitionFactory);
  }

  /**
   * Gives options that turn off the transition through dontTransition.
   */
  @NonNull
  public static <TranscodeType> a_2<TranscodeType> o() {
    return (a_2<TranscodeType>)
        new a_2<TranscodeType>().dontTransition();
  }
}
