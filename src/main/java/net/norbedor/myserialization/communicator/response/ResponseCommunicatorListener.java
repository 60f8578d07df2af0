package net.norbedor.myserialization.communicator.response;

import net.norbedor.myserialization.base.MySerializator;
import net.norbedor.myserialization.communicator.request.RequestType;

public interface ResponseCommunicatorListener {

    //Return object to send, possibly using the received data (request) and serializator. Nothing is sent when null is returned.
    public Object responseToRequest(String requestHostAddress, int requestCommunicatorId, RequestType requestType, MySerializator incomingSerializator);
}
