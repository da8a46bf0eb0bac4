/*
 * Declares the event log's contract. Enrolments, config updates, participations and plain or
 * custom events go in, and pending events are read out for sending. The batch that was sent is
 * then reported back along with the connection it went over. The user id can be changed, and
 * shutdown ends the queue.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;

interface EventQueue {
    void logEnrollments(Set<Long> enrolledIds, List<Condition> conditions);

    void logExperimentUpdate(int version, Set<Long> enrolledIds, List<Condition> conditions);

    void logParticipation(Condition condition);

    void logEvent(String name, Config category, Map<String, Object> data);

    void logCustomEvent(String name, Map<String, Object> data);

    void addEvents(List<AttributeMap> events);

    void removeEvents(List<AttributeMap> events);

    boolean hasPendingEvents();

    List<Map<String, Object>> getPendingEvents();

    void onEventsSent(List<Map<String, Object>> sent, HttpURLConnection connection);

    void setUserId(String userId);

    void shutdown();
}
