// Stand-in for the CometChat SDK: only the members this app calls exist; no network is used.
// processMessage parses a chat message JSON (as a chat push carries it in its "message" data):
//   {
//     "id": 42,                              required, int
//     "conversationId": "user1_user_user2",  required
//     "type": "text",                        required; "image", "video", "audio", "file" make a
//                                            MediaMessage, any other type a TextMessage
//     "receiverType": "user",                required; "group" makes the receiver a Group,
//                                            anything else a User
//     "sender": {"uid": "user1", "name": "Ann"},       required; "uid" required, "name" optional
//     "receiver": {"uid": "user2", "name": "Bob"},     required; a group: {"name": "Team"}
//     "data": {"text": "Hi", "attachments": [{"url": "https://..."}]}
//                                            optional; "text" is not read; only the first
//                                            attachment's "url" is read, and only for media types
//   }
// A missing required key or a wrong JSON type throws JSONException.
package com.cometchat.pro.helpers;

import com.cometchat.pro.models.AppEntity;
import com.cometchat.pro.models.Attachment;
import com.cometchat.pro.models.BaseMessage;
import com.cometchat.pro.models.Group;
import com.cometchat.pro.models.MediaMessage;
import com.cometchat.pro.models.TextMessage;
import com.cometchat.pro.models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public final class CometChatHelper {
    private static final List<String> MEDIA_TYPES = Arrays.asList("image", "video", "audio", "file");

    private CometChatHelper() {
    }

    public static BaseMessage processMessage(JSONObject json) throws JSONException {
        int id = json.getInt("id");
        String conversationId = json.getString("conversationId");
        String type = json.getString("type");
        String receiverType = json.getString("receiverType");
        JSONObject senderJson = json.getJSONObject("sender");
        User sender = new User(senderJson.getString("uid"), optString(senderJson, "name"));
        JSONObject receiverJson = json.getJSONObject("receiver");
        AppEntity receiver = "group".equalsIgnoreCase(receiverType)
                ? new Group(optString(receiverJson, "name"))
                : new User(receiverJson.getString("uid"), optString(receiverJson, "name"));

        if (!MEDIA_TYPES.contains(type)) {
            return new TextMessage(id, conversationId, type, receiverType, sender, receiver);
        }
        JSONObject data = json.optJSONObject("data");
        JSONArray attachments = data == null ? null : data.optJSONArray("attachments");
        JSONObject first = attachments == null ? null : attachments.optJSONObject(0);
        Attachment attachment = first == null ? null : new Attachment(optString(first, "url"));
        return new MediaMessage(id, conversationId, type, receiverType, sender, receiver, attachment);
    }

    private static String optString(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }
}
