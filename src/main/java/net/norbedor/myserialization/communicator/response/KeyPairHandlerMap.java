package net.norbedor.myserialization.communicator.response;

import java.util.Hashtable;

import net.norbedor.crypt.KeyPair;

/**
 * This class is a hash table of KeyPairs. Used from Servers to quickly find the
 * KeyPair of Clients that send requests.
 */
public class KeyPairHandlerMap implements KeyPairHandler {

    private Hashtable<Integer, KeyPair> table;

    public KeyPairHandlerMap() {
        table = new Hashtable<Integer, KeyPair>();
    }

    public void addKey(int communicatorId, KeyPair keyPair) {
        table.put(communicatorId, keyPair);
    }

    public KeyPair getKey(int communicatorId) {
        return table.get(communicatorId);
    }

    public String toString() {
        return "KeyPairHandlerMap(" + table.size() + ")";
    }
}
