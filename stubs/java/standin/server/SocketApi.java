// Stand-in for the app's backend (see StandInServer): the message socket (MINA, UTF-8 text lines).
// HEARTBEATREQUEST -> HEARTBEATRESPONSE; every other line is a JSON object:
//   LOGIN {token} -> LOGIN code 1 + userId (the session is bound to that user) or code 0 + msg;
//   SEND_MSG -> SEND_ACK to the sender; RECEIVE_MSG (+ sendNickName, sendUserAvatar, and groupId,
//     groupName, groupUrl for msgScene 1) to the receiver or each other group member, kept as an
//     offline row for whoever is not connected;
//   WELCOME {sendId, receiveId} -> a RECEIVE_MSG welcome text from receiveId (customer service).
package standin.server;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

class SocketApi extends IoHandlerAdapter {
    private final StandInServer server;

    SocketApi(StandInServer server) {
        this.server = server;
    }

    @Override
    public void messageReceived(IoSession session, Object message) {
        String line = message.toString().trim();
        if (line.equals("HEARTBEATREQUEST")) {
            session.write("HEARTBEATRESPONSE");
            return;
        }
        Map<String, Object> msg = Json.object(line);
        if (msg == null) {
            return;
        }
        String op = String.valueOf(msg.get("operateType"));
        Map<String, Object> answer = new LinkedHashMap<>();
        synchronized (server) {
            if (op.equals("LOGIN")) {
                Map<String, Object> user = server.userByToken((String) msg.get("token"));
                answer.put("operateType", "LOGIN");
                if (user == null) {
                    answer.put("code", 0);
                    answer.put("msg", "登录已失效，请重新登录");
                } else {
                    session.setAttribute("userId", user.get("id"));
                    server.online.put((String) user.get("id"), session);
                    answer.put("code", 1);
                    answer.put("userId", user.get("id"));
                }
            } else if (op.equals("SEND_MSG")) {
                String refused = session.getAttribute("userId") == null ? "未登录" : server.route(msg);
                answer.put("operateType", "SEND_ACK");
                answer.put("msgId", msg.get("msgId"));
                answer.put("code", refused == null ? 1 : 0);
                if (refused != null) {
                    answer.put("msg", refused);
                }
            } else if (op.equals("WELCOME")) {
                Map<String, Object> service = server.users.get(msg.get("receiveId"));
                if (service == null) {
                    return;
                }
                answer.put("operateType", "RECEIVE_MSG");
                answer.put("msgId", UUID.randomUUID().toString());
                answer.put("sendId", service.get("id"));
                answer.put("receiveId", msg.get("sendId"));
                answer.put("msgScene", 0);
                answer.put("msgType", 0);
                answer.put("content", server.seed.get("welcomeText"));
                answer.put("recordTime", -1);
                answer.put("param", "");
                answer.put("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                answer.put("sendNickName", service.get("nickname"));
                answer.put("sendUserAvatar", service.get("avatar"));
            } else {
                return;
            }
        }
        session.write(Json.write(answer));
    }

    @Override
    public void sessionClosed(IoSession session) {
        synchronized (server) {
            Object userId = session.getAttribute("userId");
            if (userId != null && server.online.get(userId) == session) {
                server.online.remove(userId);
            }
        }
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        session.closeNow();
    }
}
