-- Seed graph for the Facebook stand-in (stubs/java/com/facebook/android/Facebook.java).
-- Loaded into an in-memory SQLite database on the first request; statements end with ';' at
-- the end of a line. @DIR@ is replaced on load by the file: URL of this script's folder.
-- Ids are text; size and modified (seconds since the epoch) are integers.

CREATE TABLE signed_in (uid TEXT);
CREATE TABLE user (uid TEXT PRIMARY KEY, first_name TEXT, last_name TEXT, name TEXT, pic_square TEXT);
CREATE TABLE friend (uid1 TEXT, uid2 TEXT);
CREATE TABLE album (aid TEXT PRIMARY KEY, object_id TEXT UNIQUE, owner TEXT, name TEXT, cover_pid TEXT, size INTEGER, modified INTEGER);
CREATE TABLE photo (pid TEXT PRIMARY KEY, object_id TEXT UNIQUE, aid TEXT, album_object_id TEXT, owner TEXT, src TEXT, src_big TEXT, caption TEXT, modified INTEGER);
CREATE TABLE stream (post_id TEXT PRIMARY KEY, filter_key TEXT, attachment TEXT);

-- The user every sign-in signs in as.
INSERT INTO signed_in (uid) VALUES ('100000001');

-- Friends are inserted out of last-name order (sorted: Abe, Davenport, Kowalski, Pellegrini).
INSERT INTO user VALUES ('100000001', 'Nora', 'Whitfield', 'Nora Whitfield', '@DIR@/img/user_nora.png');
INSERT INTO user VALUES ('100000002', 'Oscar', 'Pellegrini', 'Oscar Pellegrini', '@DIR@/img/user_oscar.png');
INSERT INTO user VALUES ('100000003', 'Hana', 'Abe', 'Hana Abe', '@DIR@/img/user_hana.png');
INSERT INTO user VALUES ('100000004', 'Liam', 'Kowalski', 'Liam Kowalski', '@DIR@/img/user_liam.png');
INSERT INTO user VALUES ('100000005', 'Grace', 'Davenport', 'Grace Davenport', '@DIR@/img/user_grace.png');

INSERT INTO friend VALUES ('100000001', '100000002');
INSERT INTO friend VALUES ('100000001', '100000003');
INSERT INTO friend VALUES ('100000001', '100000004');
INSERT INTO friend VALUES ('100000001', '100000005');
INSERT INTO friend VALUES ('100000002', '100000001');
INSERT INTO friend VALUES ('100000003', '100000001');
INSERT INTO friend VALUES ('100000004', '100000001');
INSERT INTO friend VALUES ('100000005', '100000001');

INSERT INTO album VALUES ('100000001_1', '200000011', '100000001', 'Summer Trip', '100000001_101', 3, 1341100800);
INSERT INTO album VALUES ('100000001_2', '200000012', '100000001', 'Profile Pictures', '100000001_104', 2, 1333238400);
INSERT INTO album VALUES ('100000002_1', '200000021', '100000002', 'Mountain Weekend', '100000002_201', 2, 1338508800);
INSERT INTO album VALUES ('100000003_1', '200000031', '100000003', 'Garden', '100000003_301', 2, 1336003200);
INSERT INTO album VALUES ('100000003_2', '200000032', '100000003', 'City Lights', '100000003_303', 2, 1330560000);
INSERT INTO album VALUES ('100000004_1', '200000041', '100000004', 'Bike Tour', '100000004_401', 3, 1343779200);
INSERT INTO album VALUES ('100000005_1', '200000051', '100000005', 'Beach Day', '100000005_501', 2, 1340150400);

INSERT INTO photo VALUES ('100000001_101', '300000101', '100000001_1', '200000011', '100000001', '@DIR@/img/photo101.png', '@DIR@/img/photo101_big.png', 'Harbour at sunrise', 1341014400);
INSERT INTO photo VALUES ('100000001_102', '300000102', '100000001_1', '200000011', '100000001', '@DIR@/img/photo102.png', '@DIR@/img/photo102_big.png', 'Lighthouse walk', 1341057600);
INSERT INTO photo VALUES ('100000001_103', '300000103', '100000001_1', '200000011', '100000001', '@DIR@/img/photo103.png', '@DIR@/img/photo103_big.png', 'Last swim of the trip', 1341100800);
INSERT INTO photo VALUES ('100000001_104', '300000104', '100000001_2', '200000012', '100000001', '@DIR@/img/photo104.png', '@DIR@/img/photo104_big.png', 'New haircut', 1333152000);
INSERT INTO photo VALUES ('100000001_105', '300000105', '100000001_2', '200000012', '100000001', '@DIR@/img/photo105.png', '@DIR@/img/photo105_big.png', 'Me and the cat', 1333238400);
INSERT INTO photo VALUES ('100000002_201', '300000201', '100000002_1', '200000021', '100000002', '@DIR@/img/photo201.png', '@DIR@/img/photo201_big.png', 'View from the summit', 1338465600);
INSERT INTO photo VALUES ('100000002_202', '300000202', '100000002_1', '200000021', '100000002', '@DIR@/img/photo202.png', '@DIR@/img/photo202_big.png', 'Camp at dusk', 1338508800);
INSERT INTO photo VALUES ('100000003_301', '300000301', '100000003_1', '200000031', '100000003', '@DIR@/img/photo301.png', '@DIR@/img/photo301_big.png', 'First tulips', 1335960000);
INSERT INTO photo VALUES ('100000003_302', '300000302', '100000003_1', '200000031', '100000003', '@DIR@/img/photo302.png', '@DIR@/img/photo302_big.png', 'Tomato seedlings', 1336003200);
INSERT INTO photo VALUES ('100000003_303', '300000303', '100000003_2', '200000032', '100000003', '@DIR@/img/photo303.png', '@DIR@/img/photo303_big.png', 'Bridge at night', 1330516800);
INSERT INTO photo VALUES ('100000003_304', '300000304', '100000003_2', '200000032', '100000003', '@DIR@/img/photo304.png', '@DIR@/img/photo304_big.png', 'Rooftop skyline', 1330560000);
INSERT INTO photo VALUES ('100000004_401', '300000401', '100000004_1', '200000041', '100000004', '@DIR@/img/photo401.png', '@DIR@/img/photo401_big.png', 'Day one: 80 km', 1343692800);
INSERT INTO photo VALUES ('100000004_402', '300000402', '100000004_1', '200000041', '100000004', '@DIR@/img/photo402.png', '@DIR@/img/photo402_big.png', 'Flat tyre stop', 1343736000);
INSERT INTO photo VALUES ('100000004_403', '300000403', '100000004_1', '200000041', '100000004', '@DIR@/img/photo403.png', '@DIR@/img/photo403_big.png', 'Finish line', 1343779200);
INSERT INTO photo VALUES ('100000005_501', '300000501', '100000005_1', '200000051', '100000005', '@DIR@/img/photo501.png', '@DIR@/img/photo501_big.png', 'Sandcastle', 1340107200);
INSERT INTO photo VALUES ('100000005_502', '300000502', '100000005_1', '200000051', '100000005', '@DIR@/img/photo502.png', '@DIR@/img/photo502_big.png', 'Waves', 1340150400);

-- Wall posts by others: four photos in all under filter_key 'others'; the 'nf' row is excluded
-- by the app's filter.
INSERT INTO stream VALUES ('100000002_900001', 'others', '{"description":"Made it to the top!","media":[{"type":"photo","photo":{"pid":"100000002_201","src_big":"@DIR@/img/photo201_big.png"}}]}');
INSERT INTO stream VALUES ('100000003_900002', 'others', '{"description":"text only"}');
INSERT INTO stream VALUES ('100000004_900003', 'others', '{"media":[{"type":"photo","photo":{"pid":"100000004_401","src_big":"@DIR@/img/photo401_big.png"}},{"type":"photo","photo":{"pid":"100000004_402","src_big":"@DIR@/img/photo402_big.png"}}]}');
INSERT INTO stream VALUES ('100000005_900004', 'others', '{"media":[{"type":"link","href":"http://example.com/beach"},{"type":"photo","photo":{"pid":"100000005_501","src_big":"@DIR@/img/photo501_big.png"}}]}');
INSERT INTO stream VALUES ('100000002_900005', 'others', '{"description":"Anyone up for a hike on Saturday?"}');
INSERT INTO stream VALUES ('100000003_900006', 'nf', '{"media":[{"type":"photo","photo":{"pid":"100000003_301","src_big":"@DIR@/img/photo301_big.png"}}]}');
