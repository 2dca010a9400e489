/*
 * Contact suggestion result: an array of entries, each with an sn, stamp, mutual friend count and
 * a short name, location and about summary, plus a newTag string.
 */
package ru.pelraro.jproto.wim.dto.response;

public class GetPymkResponse extends RobustoResponse
{
    public PymkContact[] pymk;
    public String newTag;

    public static class PymkContact
    {
        public String sn;
        public String stamp;
        public int mutualFriends;
        public Summary anketa;

        public static class Summary
        {
            public String firstName;
            public String lastName;
            public String nickname;
            public String country;
            public String city;
            public String aboutMeCut;
        }
    }
}
