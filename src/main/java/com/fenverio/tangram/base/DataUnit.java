/*
 * Links data units into a routing graph. Each unit maps every linked unit to two choices: one for
 * data passed to its send and one for data passed to its recv. Each choice forwards the bytes to
 * the linked unit's send or its recv. The four send2/recv2 helpers set one choice and return their
 * argument, so a.send2Send(b).send2Send(c) links a to b and b to c; add() sets both choices at
 * once. Forwarding is a direct synchronous call, so a chain runs on the caller's thread.
 */
package com.fenverio.tangram.base;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class DataUnit  {
    public static final int DIRECT_SEND = 1;
    public static final int DIRECT_RECV = 2;
    public static final int DIRECT_UNKNOWN = 3;
    /**
     * Keyed by the linked unit, so linking the same unit again updates its entry. HashMap
     * iteration leaves the forwarding order among links undefined.
     */
    private HashMap<DataUnit, Direct> m_duList = new HashMap<>();
    /**
     * Both fields start at 0, which matches neither DIRECT_SEND nor DIRECT_RECV, so an unset
     * choice forwards nothing; DIRECT_UNKNOWN is skipped the same way.
     */
    private class Direct {
        int send;
        int recv;
    }

    private Direct getDirect(DataUnit du) {
        Direct rc = m_duList.get(du);
        if (m_duList.get(du) == null) {
            rc = new Direct();
            m_duList.put(du, rc);
        }
        return rc;
    }
    public DataUnit send2Send(DataUnit du) {
        getDirect(du).send = DIRECT_SEND;
        return du;
    }
    public DataUnit send2Recv(DataUnit du) {
        getDirect(du).send = DIRECT_RECV;
        return du;
    }
    public DataUnit recv2Send(DataUnit du) {
        getDirect(du).recv = DIRECT_SEND;
        return du;
    }
    public DataUnit recv2Recv(DataUnit du) {
        getDirect(du).recv = DIRECT_RECV;
        return du;
    }
    public int add( DataUnit du, int recvDirect, int sendDirect) {
        Direct direct = getDirect(du);
        direct.recv = recvDirect;
        direct.send = sendDirect;
        return 0;
    }
    public int send(byte []data, int length ) {
        if( m_duList == null ) {
            return (~0);
        }
        int rc = 0;
        Set<Map.Entry<DataUnit, Direct> > set = m_duList.entrySet();
        Iterator<Map.Entry<DataUnit, Direct> > entries = set.iterator();
        while ( entries.hasNext() ) {
            Map.Entry<DataUnit, Direct> entry = entries.next();
            DataUnit du = entry.getKey();
            Direct direct = entry.getValue();
            // Return codes are ORed, so a -1 from any one link makes the whole result -1.
            if (direct.send == DIRECT_RECV) {
                rc |= du.recv(data, length);
            } else if (direct.send == DIRECT_SEND) {
                rc |= du.send(data, length);
            }
        }
        return rc;
    }

    public int recv(byte []data, int length) {
        if( m_duList == null ) {
            return (~0);
        }
        int rc = 0;
        Set<Map.Entry<DataUnit, Direct>> set = m_duList.entrySet();
        Iterator<Map.Entry<DataUnit, Direct> > entries = set.iterator();
        while ( entries.hasNext() ) {
            Map.Entry<DataUnit, Direct> entry = entries.next();
            DataUnit du = entry.getKey();
            Direct direct = entry.getValue();
            if (direct.recv == DIRECT_RECV) {
                rc |= du.recv(data, length);
            } else if (direct.recv == DIRECT_SEND) {
                rc |= du.send(data, length);
            }
        }
        return rc;
    }

}
