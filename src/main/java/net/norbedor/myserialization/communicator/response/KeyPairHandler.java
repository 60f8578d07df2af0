/*
 * Maps a client communicator id to the KeyPair used to derive its session keys.
 */
package net.norbedor.myserialization.communicator.response;

import net.norbedor.crypt.KeyPair;

public interface KeyPairHandler {

    public void addKey(int communicatorId, KeyPair keyPair);

    public KeyPair getKey(int communicatorId);

    public String toString();
}
