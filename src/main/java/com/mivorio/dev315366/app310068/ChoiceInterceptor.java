package com.mivorio.dev315366.app310068;

/**
 * Lets a listener take over a ChooserModel choice: returning true stops the model from recording
 * it and from handing back an intent.
 */
interface ChoiceInterceptor {
  boolean intercept();
}
