// Stand-in for the CometChat SDK: only the members this app calls exist; no network is used.
// A message's sender or receiver: a User or a Group.
package com.cometchat.pro.models;

public abstract class AppEntity {
}
