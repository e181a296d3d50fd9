/*
 * Reports a team share: a unique key on success, no data on failure.
 */
package com.ralralix.Callbacks;

public interface ShareInTeamCallback {

    void onSucceed(String uniqueKey);

    void onFailure();

}
