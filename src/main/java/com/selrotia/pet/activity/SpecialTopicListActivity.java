package com.selrotia.pet.activity;

/**
 * Started from the code (see its callers); its screen is written with its job.
 */
public class SpecialTopicListActivity extends BaseContainerActivity {
}
