-- MySQL-dialect schema (MariaDB) of the tables that the ktel code reads and writes.
-- Create the database first, then: mysql -u USER -p DBNAME < src/main/resources/ktel_schema.sql

-- Vehicle tracking (KtelTrackingServer, KmlExportUtil, VehicleGpsCoords).
CREATE TABLE IF NOT EXISTS vehicle (
  id INT NOT NULL PRIMARY KEY,
  code VARCHAR(32) NOT NULL,
  edra INT NOT NULL DEFAULT 0,
  branchId INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS vehicle_gpscoords (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  vehicleId INT NOT NULL,
  valid TINYINT(1) NOT NULL,
  lat DOUBLE NOT NULL,
  lon DOUBLE NOT NULL,
  gpsTime DATETIME NULL,
  timeTaken DATETIME NOT NULL,
  timeReceived DATETIME NULL,
  altitude INT NOT NULL DEFAULT 0,
  direction INT NOT NULL DEFAULT 0,
  speedInKmh INT NOT NULL DEFAULT 0,
  satellites INT NOT NULL DEFAULT 0,
  hdop INT NOT NULL DEFAULT 0,
  KEY vehicle_time (vehicleId, timeTaken)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS vehicle_gpscoords_latest_valid (
  vehicleId INT NOT NULL PRIMARY KEY,
  valid TINYINT(1) NOT NULL,
  lat DOUBLE NOT NULL,
  lon DOUBLE NOT NULL,
  gpsTime DATETIME NULL,
  timeTaken DATETIME NOT NULL,
  timeReceived DATETIME NULL,
  altitude INT NOT NULL DEFAULT 0,
  direction INT NOT NULL DEFAULT 0,
  speedInKmh INT NOT NULL DEFAULT 0,
  satellites INT NOT NULL DEFAULT 0,
  hdop INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;
