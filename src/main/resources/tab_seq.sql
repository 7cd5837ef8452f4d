-- TAB_SEQ: each handset's X-Up-Proxy-Push-Seq, read and written by SeqDbAdapter in "rdb" mode.
CREATE TABLE TAB_SEQ (
    MDN     VARCHAR(32) NOT NULL PRIMARY KEY,
    IMSI    VARCHAR(32),
    SEQ     INTEGER,
    UA      VARCHAR(255),
    VERSION VARCHAR(8)
);
