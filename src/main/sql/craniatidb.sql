-- The bundled database, built into assets/craniatidb.db by sqlite3 during the build.
PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE CraniatiGameInfo (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	currentLevel INTEGER,
	currentDisplayedLevel INTEGER,
	newLevels INTEGER,
	newLevelsUpdate INTEGER,
	gameStarted INTEGER,
	setCompleted INTEGER,
	modifiedDate INTEGER
);
INSERT INTO CraniatiGameInfo VALUES (1, 3, 0, 0, 0, 0, 0, 0);

CREATE TABLE CraniatiUserInfo (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	userName TEXT,
	email TEXT,
	androidId TEXT,
	imei TEXT,
	serverUserId INTEGER,
	registerHof INTEGER,
	uploadInfo INTEGER,
	infoUploaded INTEGER,
	allowAnalytics INTEGER,
	automaticLevelCheck INTEGER,
	showEmail INTEGER,
	modifiedDate INTEGER
);
INSERT INTO CraniatiUserInfo VALUES (1, '', '', '', '', 0, 0, 1, 0, 0, 0, 1, 0);

CREATE TABLE CraniatiLevel (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	counter INTEGER,
	local INTEGER,
	path TEXT,
	solved INTEGER,
	standalone INTEGER,
	rating REAL,
	difficulty REAL,
	solution TEXT,
	solutionRegex TEXT,
	levelServerId INTEGER,
	gameid INTEGER,
	availableInVersion TEXT,
	modifiedDate INTEGER
);
INSERT INTO CraniatiLevel VALUES (1, 1, 1, 'file:///android_asset/levels/local/level1/level1.html', 0, 1, 0, 1.0, 'Who''s there?', NULL, 1, 1, '1.0', 0);
INSERT INTO CraniatiLevel VALUES (2, 2, 1, 'file:///android_asset/levels/local/level2/level2.html', 0, 1, 0, 2.0, 'Come in', NULL, 2, 1, '1.0', 0);
INSERT INTO CraniatiLevel VALUES (3, 3, 1, 'file:///android_asset/levels/local/level3/level3.html', 0, 1, 0, 2.5, 'triangle', NULL, 3, 1, '1.0', 0);
